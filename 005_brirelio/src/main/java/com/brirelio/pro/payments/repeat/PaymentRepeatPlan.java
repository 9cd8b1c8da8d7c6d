/*
 * Holds the outcome of planning a repeat of an earlier payment export: the source batch, its
 * export record, a suggested execution date and one line per previously exported payment.
 * PaymentRepeatPlanner builds it through the package-private constructors, and callers only read
 * it. Each line carries a Status, and missingLines and Line.isIncluded both filter on it, so a
 * line is either part of the repeat (READY) or needs attention (BENEFICIARY_MISSING).
 */
package com.brirelio.pro.payments.repeat;

import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.ExportedPayment;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentExportRecord;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaymentRepeatPlan {
    public enum Status {
        READY,
        BENEFICIARY_MISSING
    }

    private final PaymentBatch source;
    private final PaymentExportRecord record;
    private final LocalDate suggestedDate;
    private final List<Line> lines;

    PaymentRepeatPlan(PaymentBatch source, PaymentExportRecord record, LocalDate suggestedDate,
            List<Line> lines) {
        this.source = source;
        this.record = record;
        this.suggestedDate = suggestedDate;
        // Copied into an unmodifiable list, so later changes to the caller's list do not alter the
        // plan and getLines cannot be used to modify it.
        this.lines = Collections.unmodifiableList(new ArrayList<Line>(lines));
    }

    public PaymentBatch getSource() {
        return source;
    }

    public PaymentExportRecord getRecord() {
        return record;
    }

    public LocalDate getSuggestedDate() {
        return suggestedDate;
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * Builds a new list on each call, keeping plan order; it is empty when every line is READY,
     * since the enum has only two values.
     */
    public List<Line> missingLines() {
        List<Line> missing = new ArrayList<Line>();
        for (Line line : lines) {
            if (line.status == Status.BENEFICIARY_MISSING) {
                missing.add(line);
            }
        }
        return missing;
    }

    public static final class Line {
        private final ExportedPayment previous;
        private final Beneficiary beneficiary;
        private final Status status;
        private final List<String> notes;

        Line(ExportedPayment previous, Beneficiary beneficiary, Status status, List<String> notes) {
            this.previous = previous;
            this.beneficiary = beneficiary;
            this.status = status;
            this.notes = Collections.unmodifiableList(new ArrayList<String>(notes));
        }

        public ExportedPayment getPrevious() {
            return previous;
        }

        public Beneficiary getBeneficiary() {
            return beneficiary;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * Lines whose beneficiary could not be found report false and are left out of the repeat.
         */
        public boolean isIncluded() {
            return status == Status.READY;
        }

        /**
         * Falls back to the name stored in the earlier export when no current beneficiary exists,
         * which is how the planner builds BENEFICIARY_MISSING lines.
         */
        public String getBeneficiaryName() {
            return beneficiary == null ? previous.getBeneficiaryName() : beneficiary.getName();
        }

        /**
         * Amount and remittance always come from the earlier export, never from the current
         * beneficiary record.
         */
        public String getAmount() {
            return previous.getAmount();
        }

        public String getRemittance() {
            return previous.getRemittance();
        }

        public List<String> getNotes() {
            return notes;
        }
    }
}
