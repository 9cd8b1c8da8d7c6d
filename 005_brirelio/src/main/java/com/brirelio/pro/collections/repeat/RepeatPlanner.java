package com.brirelio.pro.collections.repeat;

import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.ExportedLine;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.service.i18n.ServiceText;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only; never instantiated.
 */
public final class RepeatPlanner {

    private RepeatPlanner() {
    }

    /**
     * Reconciles a past export against the current mandates of the source profile of the
     * batch.
     */
    public static RepeatPlan plan(CollectionsWorkspace workspace, CollectionBatch source,
                                  ExportRecord record, LocalDate today) {
        List<RepeatPlan.Line> lines = new ArrayList<>();
        // Lines of the same mandate each get their own plan line, in export order.
        for (ExportedLine previous : record.getLines()) {
            lines.add(planLine(workspace, source, previous));
        }
        return new RepeatPlan(source, record, suggestedDate(source, today), lines);
    }

    /**
     * The collection date is proposed one month after the source collection date, or
     * tomorrow when that would be earlier or the source date cannot be read.
     */
    public static LocalDate suggestedDate(CollectionBatch source, LocalDate today) {
        // The earliest date proposed is tomorrow, never today.
        LocalDate tomorrow = today.plusDays(1);
        LocalDate nextMonth;
        try {
            // A null or non-ISO date throws here and falls back to tomorrow. plusMonths clamps to
            // month end, e.g. 2024-01-31 gives 2024-02-29.
            nextMonth = LocalDate.parse(source.getCollectionDate()).plusMonths(1);
        } catch (RuntimeException e) {
            return tomorrow;
        }
        // Example: source 2024-03-10 with today 2024-05-02 gives 2024-04-10, which is before
        // 2024-05-03, so 2024-05-03 is proposed.
        return nextMonth.isBefore(tomorrow) ? tomorrow : nextMonth;
    }

    /**
     * The previous export of a repeated draft, keyed by mandate. Empty when the draft was
     * not created by a repeat or when the export cannot be found.
     */
    public static Map<String, ExportedLine> previousLinesByMandate(CollectionsWorkspace workspace,
                                                                   CollectionBatch draft) {
        if (draft == null || draft.getSourceBatchId() == null) {
            return Collections.emptyMap();
        }
        CollectionBatch source = workspace.findBatch(draft.getSourceBatchId());
        // A deleted source batch, or one never exported, also yields an empty map.
        ExportRecord record = source == null || source.getExportId() == null ? null
                : workspace.findExport(source.getExportId());
        if (record == null) {
            // The empty results are immutable. Callers should not write to the returned map.
            return Collections.emptyMap();
        }
        Map<String, ExportedLine> byMandate = new LinkedHashMap<String, ExportedLine>();
        for (ExportedLine line : record.getLines()) {
            // The first line of each mandate wins. Lines without a mandate id are skipped.
            if (line.getMandateId() != null && !byMandate.containsKey(line.getMandateId())) {
                byMandate.put(line.getMandateId(), line);
            }
        }
        return byMandate;
    }

    /** One data detail which may have changed since the previous export. */
    public enum Detail {
        NAME,
        IBAN,
        BIC,
        MANDATE_REFERENCE,
        SIGNATURE_DATE;

        public String getLabel() {
            switch (this) {
                case NAME:
                    return ServiceText.t("collections.repeat.detail.name");
                case IBAN:
                    return ServiceText.t("collections.repeat.detail.iban");
                case BIC:
                    return ServiceText.t("collections.repeat.detail.bic");
                case MANDATE_REFERENCE:
                    return ServiceText.t("collections.repeat.detail.mandateReference");
                // Covers SIGNATURE_DATE.
                default:
                    return ServiceText.t("collections.repeat.detail.signatureDate");
            }
        }
    }

    /**
     * The details that differ between the previous export line and the current customer
     * and mandate. {@code customer} is null once the customer record is gone: the name is
     * then not compared. IBAN and BIC are normalised before comparison.
     */
    public static List<Detail> changedDetails(ExportedLine previous, Mandate mandate, Customer customer) {
        List<Detail> changed = new ArrayList<Detail>();
        if (customer != null && !same(previous.getDebtorName(), customer.getName())) {
            changed.add(Detail.NAME);
        }
        // Both sides go through the same normaliser, so differences it removes are not reported.
        if (!same(SepaFieldNormalizer.iban(previous.getDebtorIban()), SepaFieldNormalizer.iban(mandate.getDebtorIban()))) {
            changed.add(Detail.IBAN);
        }
        if (!same(SepaFieldNormalizer.bic(previous.getDebtorBic()), SepaFieldNormalizer.bic(mandate.getDebtorBic()))) {
            changed.add(Detail.BIC);
        }
        // Reference and signature date are only trimmed. Case and format differences count as
        // changes.
        if (!same(previous.getMandateReference(), mandate.getReference())) {
            changed.add(Detail.MANDATE_REFERENCE);
        }
        if (!same(previous.getMandateSignatureDate(), mandate.getSignatureDate())) {
            changed.add(Detail.SIGNATURE_DATE);
        }
        return changed;
    }

    /** The changed details as a comma separated label list. */
    public static String labels(List<Detail> details) {
        StringBuilder text = new StringBuilder();
        for (Detail detail : details) {
            // The separator goes only between labels. An empty list gives "".
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(detail.getLabel());
        }
        return text.toString();
    }

    /** A note warning about details which changed since the previous export, or null. */
    public static String changedDetailsNote(List<Detail> changed) {
        if (changed.isEmpty()) {
            // Null rather than empty text, so callers add no note.
            return null;
        }
        return ServiceText.t("collections.repeat.note.detailsChanged", labels(changed));
    }

    /** The note flagging a previous FRST, OOFF or FNAL, which cannot be proposed again as is. */
    public static String sequenceNote(SequenceType previous) {
        if (previous == null) {
            return null;
        }
        switch (previous) {
            case FRST:
                return ServiceText.t("collections.repeat.note.wasFirst");
            case OOFF:
                return ServiceText.t("collections.repeat.note.wasOneOff");
            case FNAL:
                return ServiceText.t("collections.repeat.note.wasFinal");
            // RCUR gets no note, since it is the one sequence proposed again.
            default:
                return null;
        }
    }

    /** The previous export line's own sequence, null when never recorded or unreadable. */
    public static SequenceType previousSequence(ExportedLine previous) {
        try {
            // A code that makes fromCode throw is treated like a sequence that was never recorded.
            return previous.getSequenceType() == null ? null : SequenceType.fromCode(previous.getSequenceType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static RepeatPlan.Line planLine(CollectionsWorkspace workspace, CollectionBatch source,
                                            ExportedLine previous) {
        List<String> notes = new ArrayList<String>();
        SequenceType previousSequence = previousSequence(previous);
        // Only a previous RCUR is proposed again. FRST, OOFF, FNAL or an unknown sequence leave
        // the choice to the user.
        SequenceType proposed = previousSequence == SequenceType.RCUR ? SequenceType.RCUR : null;

        // A line without a mandate id is reported as missing.
        Mandate mandate = previous.getMandateId() == null ? null
                : workspace.findMandate(previous.getMandateId());
        // A mandate now under another creditor profile counts as missing, so a repeat never uses
        // another profile's mandate.
        if (mandate == null || !source.getCreditorProfileId().equals(mandate.getCreditorProfileId())) {
            // A null reference is shown as the text "null".
            notes.add(ServiceText.t("collections.repeat.note.mandateMissing", String.valueOf(previous.getMandateReference())));
            return new RepeatPlan.Line(previous, null, previous.getDebtorName(),
                    RepeatPlan.Status.MANDATE_MISSING, proposed, notes);
        }

        Customer customer = workspace.findCustomer(mandate.getCustomerId());
        // If the customer record is gone, the name from the export is shown.
        String customerName = customer == null ? previous.getDebtorName() : customer.getName();
        RepeatPlan.Status status = RepeatPlan.Status.READY;
        // The activity check comes first. A paused mandate whose scheme also changed is reported
        // only as NOT_ACTIVE.
        if (mandate.getStatus() != MandateStatus.ACTIVE) {
            status = RepeatPlan.Status.NOT_ACTIVE;
            notes.add(mandate.getStatus() == MandateStatus.PAUSED
                    ? ServiceText.t("collections.repeat.note.mandatePaused")
                    : ServiceText.t("collections.repeat.note.mandateInactive"));
        } else if (mandate.getScheme() != source.getScheme()) {
            status = RepeatPlan.Status.SCHEME_CHANGED;
            notes.add(ServiceText.t("collections.repeat.note.schemeChanged", mandate.getScheme().name(), source.getScheme().name()));
        }
        // Changed details are noted for any status but do not affect it.
        String changed = changedDetailsNote(changedDetails(previous, mandate, customer));
        if (changed != null) {
            notes.add(changed);
        }
        // Notes are ordered: status, then changed details, then sequence.
        String sequenceNote = sequenceNote(previousSequence);
        if (sequenceNote != null) {
            notes.add(sequenceNote);
        } else if (proposed == null) {
            // No readable previous sequence: the user chooses.
            notes.add(ServiceText.t("collections.repeat.note.chooseSequence"));
        }
        return new RepeatPlan.Line(previous, mandate, customerName, status, proposed, notes);
    }

    private static boolean same(String a, String b) {
        // Null and blank compare equal. Surrounding spaces are ignored, but case is not.
        String left = a == null ? "" : a.trim();
        String right = b == null ? "" : b.trim();
        return left.equals(right);
    }
}
