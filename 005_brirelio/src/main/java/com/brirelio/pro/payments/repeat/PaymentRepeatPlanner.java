/*
 * Builds a PaymentRepeatPlan from a past export record by matching each exported payment against
 * the beneficiaries currently in the workspace. plan walks the record's lines in order and hands
 * each one to planLine. planLine resolves the beneficiary and adds a note wherever the stored
 * IBAN, BIC or name differs from the current one. suggestedDate picks the execution date, and the
 * earlier export's data stays on each line.
 */
package com.brirelio.pro.payments.repeat;

import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.ExportedPayment;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Prépare la répétition d'un export sans écraser la fiche bénéficiaire actuelle. */
public final class PaymentRepeatPlanner {
    private PaymentRepeatPlanner() {
    }

    /**
     * Produces one line per exported payment, in the record's order. A payment whose beneficiary
     * cannot be found becomes a BENEFICIARY_MISSING line rather than being dropped.
     */
    public static PaymentRepeatPlan plan(PaymentsWorkspace workspace, PaymentBatch source,
            PaymentExportRecord record, LocalDate today) {
        List<PaymentRepeatPlan.Line> lines = new ArrayList<PaymentRepeatPlan.Line>();
        for (ExportedPayment previous : record.getLines()) {
            lines.add(planLine(workspace, previous));
        }
        return new PaymentRepeatPlan(source, record, suggestedDate(source, today), lines);
    }

    /**
     * Suggests one month after the source's execution date but never earlier than today;
     * plusMonths clamps to the month's last valid day, so the 31st followed by a 30-day month
     * gives the 30th. A null source, a null date or a string LocalDate.parse rejects throws a
     * RuntimeException, which is caught here so the result falls back to today.
     */
    public static LocalDate suggestedDate(PaymentBatch source, LocalDate today) {
        try {
            LocalDate next = LocalDate.parse(source.getExecutionDate()).plusMonths(1);
            return next.isBefore(today) ? today : next;
        } catch (RuntimeException ignored) {
            return today;
        }
    }

    private static PaymentRepeatPlan.Line planLine(PaymentsWorkspace workspace,
            ExportedPayment previous) {
        List<String> notes = new ArrayList<String>();
        // Payments exported without a beneficiary id skip the lookup and are treated as missing.
        Beneficiary beneficiary = previous.getBeneficiaryId() == null
                ? null : workspace.findBeneficiary(previous.getBeneficiaryId());
        if (beneficiary == null) {
            // The note uses the name stored in the export, since there is no current beneficiary
            // to name.
            notes.add(ServiceText.t("payments.repeat.beneficiaryMissing",
                    previous.getBeneficiaryName()));
            return new PaymentRepeatPlan.Line(previous, null,
                    PaymentRepeatPlan.Status.BENEFICIARY_MISSING, notes);
        }
        // Both sides pass through the same normalizer before comparison, so differences the
        // normalizer smooths out raise no note.
        String oldIban = SepaFieldNormalizer.iban(previous.getIban());
        String newIban = SepaFieldNormalizer.iban(beneficiary.getIban());
        if (!same(oldIban, newIban)) {
            notes.add(ServiceText.t("payments.repeat.ibanChanged", display(oldIban),
                    display(newIban)));
        }
        String oldBic = SepaFieldNormalizer.bic(previous.getBic());
        String newBic = SepaFieldNormalizer.bic(beneficiary.getBic());
        if (!same(oldBic, newBic)) {
            notes.add(ServiceText.t("payments.repeat.bicChanged", display(oldBic), display(newBic)));
        }
        // Names are compared only after trimming, with no normalizer. This note passes the current
        // name first and the previous name second, the reverse of the IBAN and BIC notes, which
        // pass old then new.
        if (!same(previous.getBeneficiaryName(), beneficiary.getName())) {
            notes.add(ServiceText.t("payments.repeat.nameChanged", beneficiary.getName(),
                    previous.getBeneficiaryName()));
        }
        // Changed details only add notes: the line stays READY and points at the current
        // beneficiary.
        return new PaymentRepeatPlan.Line(previous, beneficiary,
                PaymentRepeatPlan.Status.READY, notes);
    }

    /**
     * Null and whitespace-only values both count as empty, so null and "  " are the same; the
     * comparison is case-sensitive.
     */
    private static boolean same(String a, String b) {
        String left = a == null ? "" : a.trim();
        String right = b == null ? "" : b.trim();
        return left.equals(right);
    }

    /**
     * Null or empty values are shown as the payments.repeat.none text, so a note never shows a
     * blank.
     */
    private static String display(String value) {
        return value == null || value.isEmpty() ? ServiceText.t("payments.repeat.none") : value;
    }
}
