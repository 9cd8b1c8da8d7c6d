/*
 * Holds the matching rule and small helpers shared with the planner. match finds the saved
 * beneficiary for one row, newKey builds the duplicate key for new rows, cell reads a trimmed
 * cell, and same compares strings. match scans every saved beneficiary once, collecting reference
 * hits (ignoring case) and IBAN hits (normalised). It turns the two lists into a Match whose
 * message explains any block.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The beneficiary match rule: reference, then IBAN. */
final class BeneficiaryMatcher {
    private BeneficiaryMatcher() {
    }

    /**
     * MATCHED carries the beneficiary, and NONE means the row proposes a new one. AMBIGUOUS and
     * CONFLICT carry only a message.
     */
    enum Outcome { MATCHED, NONE, AMBIGUOUS, CONFLICT }

    static final class Match {
        final Outcome outcome;
        final Beneficiary beneficiary;
        final String message;

        private Match(Outcome outcome, Beneficiary beneficiary, String message) {
            this.outcome = outcome;
            this.beneficiary = beneficiary;
            this.message = message;
        }
    }

    /**
     * A unique reference hit wins unless the IBAN hits only other beneficiaries. For example, a
     * row with reference "S1" and IBAN X, where saved A has S1 with IBAN Y and saved B has IBAN X,
     * gives CONFLICT naming A and B. If A also had IBAN X, the result would be MATCHED A.
     */
    static Match match(PaymentsWorkspace workspace, String reference, String iban) {
        List<Beneficiary> byReference = new ArrayList<Beneficiary>();
        List<Beneficiary> byIban = new ArrayList<Beneficiary>();
        for (Beneficiary beneficiary : workspace.beneficiaries()) {
            if (reference != null && beneficiary.getReference() != null
                    && beneficiary.getReference().equalsIgnoreCase(reference)) {
                byReference.add(beneficiary);
            }
            // Saved IBANs are normalised here to compare with the row's IBAN. A null row IBAN
            // matches nothing.
            if (iban != null && iban.equals(SepaFieldNormalizer.iban(beneficiary.getIban()))) {
                byIban.add(beneficiary);
            }
        }
        if (byReference.size() > 1) {
            return new Match(Outcome.AMBIGUOUS, null, ServiceText.t(
                    "payments.beneficiaryMatch.referenceShared", reference, names(byReference)));
        }
        if (byReference.size() == 1) {
            Beneficiary match = byReference.get(0);
            if (!byIban.isEmpty() && !byIban.contains(match)) {
                return new Match(Outcome.CONFLICT, null, ServiceText.t(
                        "payments.beneficiaryMatch.referenceIbanConflict", reference,
                        match.getName(), iban, names(byIban)));
            }
            return new Match(Outcome.MATCHED, match, null);
        }
        // With no reference hit, the IBAN alone decides.
        if (byIban.isEmpty()) return new Match(Outcome.NONE, null, null);
        if (byIban.size() > 1) {
            return new Match(Outcome.AMBIGUOUS, null, ServiceText.count(
                    "payments.beneficiaryMatch.ibanShared", byIban.size(), iban, names(byIban)));
        }
        Beneficiary match = byIban.get(0);
        // The two references must differ here, because one equal ignoring case would have matched
        // in the reference step. If either side has no reference, the match succeeds, so a row can
        // give a reference to a beneficiary that had none.
        if (reference != null && match.getReference() != null) {
            return new Match(Outcome.CONFLICT, null, ServiceText.t(
                    "payments.beneficiaryMatch.ibanReferenceConflict", iban,
                    match.getName(), match.getReference(), reference));
        }
        return new Match(Outcome.MATCHED, match, null);
    }

    /** The duplicate key for rows proposing a new beneficiary. */
    static String newKey(String reference, String iban) {
        // The prefixes keep a reference and an IBAN with the same text apart. For example,
        // reference "AB12" gives "ref:ab12", while no reference and IBAN X gives "iban:X".
        return reference != null ? "ref:" + reference.toLowerCase(Locale.ROOT) : "iban:" + iban;
    }

    static String cell(CustomerImportTable table, CustomerImportTable.Row row, String column) {
        // A null column, a negative index from columnOf, a row shorter than the index, or a null
        // cell each give null. A whitespace-only cell also gives null, so blank cells read as
        // absent.
        int index = column == null ? -1 : table.columnOf(column);
        List<String> cells = row.getCells();
        if (index < 0 || index >= cells.size() || cells.get(index) == null) return null;
        String value = cells.get(index).trim();
        return value.isEmpty() ? null : value;
    }

    static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Names are comma-separated in list order, for use in messages.
     */
    private static String names(List<Beneficiary> beneficiaries) {
        StringBuilder text = new StringBuilder();
        for (Beneficiary beneficiary : beneficiaries) {
            if (text.length() > 0) text.append(", ");
            text.append(beneficiary.getName());
        }
        return text.toString();
    }
}
