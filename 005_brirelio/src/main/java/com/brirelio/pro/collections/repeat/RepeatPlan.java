package com.brirelio.pro.collections.repeat;

import com.brirelio.model.dd.SequenceType;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.ExportedLine;
import com.brirelio.pro.collections.model.Mandate;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result of reconciling one past export. It holds one line per exported line, in export order.
 */
public final class RepeatPlan {

    /** Compatibility decision for one previous line. */
    public enum Status {
        /** Active mandate of the source profile, scheme unchanged: can be repeated. */
        READY,
        /** The mandate of the line is gone or belongs to another creditor profile. */
        MANDATE_MISSING,
        /** The mandate exists but is paused or inactive. */
        NOT_ACTIVE,
        /** The mandate scheme differs from the scheme of the source batch. */
        SCHEME_CHANGED
    }

    private final CollectionBatch source;
    private final ExportRecord record;
    private final LocalDate suggestedDate;
    private final List<Line> lines;

    /**
     * Built by RepeatPlanner.
     */
    RepeatPlan(CollectionBatch source, ExportRecord record, LocalDate suggestedDate, List<Line> lines) {
        this.source = source;
        this.record = record;
        this.suggestedDate = suggestedDate;
        // Copied, so later changes to the caller's list do not show here.
        this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
    }

    public CollectionBatch getSource() {
        return source;
    }

    public ExportRecord getRecord() {
        return record;
    }

    /** One month after the source collection date, at the earliest tomorrow. */
    public LocalDate getSuggestedDate() {
        return suggestedDate;
    }

    public List<Line> getLines() {
        return lines;
    }

    /** The lines whose mandate no longer exists. */
    public List<Line> missingLines() {
        // Returns a new modifiable list on each call, in plan order. It is empty when every
        // mandate was found.
        List<Line> missing = new ArrayList<>();
        for (Line line : lines) {
            if (line.getStatus() == Status.MANDATE_MISSING) {
                missing.add(line);
            }
        }
        return missing;
    }

    /** One previous line reconciled against the current mandate. */
    public static final class Line {

        private final ExportedLine previous;
        private final Mandate mandate; // null when MANDATE_MISSING
        private final String customerName;
        private final Status status;
        private final SequenceType sequenceType; // null = not proposed, the user chooses
        private final List<String> notes;

        Line(ExportedLine previous, Mandate mandate, String customerName, Status status,
             SequenceType sequenceType, List<String> notes) {
            this.previous = previous;
            this.mandate = mandate;
            this.customerName = customerName;
            this.status = status;
            this.sequenceType = sequenceType;
            // Copied and read-only, like the plan's line list.
            this.notes = Collections.unmodifiableList(new ArrayList<>(notes));
        }

        public ExportedLine getPrevious() {
            return previous;
        }

        public Mandate getMandate() {
            return mandate;
        }

        public String getCustomerName() {
            return customerName;
        }

        public Status getStatus() {
            return status;
        }

        /** Whether the line is proposed to the user: only the compatible ones are. */
        public boolean isIncluded() {
            // Excluded lines still carry their notes and any proposed sequence, so they can be
            // displayed.
            return status == Status.READY;
        }

        /** The amount of the previous export, copied as-is. */
        public String getAmount() {
            // The mandate's default amount is not used for a repeat.
            return previous.getAmount();
        }

        /** The remittance of the previous export, copied as-is. */
        public String getRemittance() {
            return previous.getRemittance();
        }

        public SequenceType getSequenceType() {
            return sequenceType;
        }

        public List<String> getNotes() {
            return notes;
        }
    }
}
