/*
 * Holds the immutable preview built by BeneficiaryImportPlanner, with one BeneficiaryImportRow per
 * source row in table order, and applies it to a workspace. count and counts summarise row kinds.
 * sameOutcomeAs compares two previews index by index through each row's outcome signature. applyTo
 * first checks every accepted row number and the bank-change confirmation. Only then does it add
 * to or replace entries in the workspace's beneficiary list, so a rejected request writes nothing.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A beneficiary import preview, one entry per source row: new beneficiaries are
 * created, matched ones are changed only when their proposed update is accepted.
 */
public final class BeneficiaryImportPlan {
    private final List<BeneficiaryImportRow> rows;

    BeneficiaryImportPlan(List<BeneficiaryImportRow> rows) {
        // Copies the list, so later changes to the caller's list do not alter the preview.
        this.rows = Collections.unmodifiableList(new ArrayList<BeneficiaryImportRow>(rows));
    }

    public List<BeneficiaryImportRow> getRows() { return rows; }

    public int count(ImportKind kind) {
        int count = 0;
        for (BeneficiaryImportRow row : rows) {
            if (row.getKind() == kind) count++;
        }
        return count;
    }

    /**
     * Only kinds that occur get an entry. For example, rows NEW, NEW, INVALID give {NEW=2,
     * INVALID=1} with no key for UPDATE, so a missing key means zero.
     */
    public Map<ImportKind, Integer> counts() {
        Map<ImportKind, Integer> counts = new EnumMap<ImportKind, Integer>(ImportKind.class);
        for (BeneficiaryImportRow row : rows) {
            Integer count = counts.get(row.getKind());
            counts.put(row.getKind(), count == null ? 1 : count.intValue() + 1);
        }
        return counts;
    }

    /**
     * Needs the same size and equal signatures at every index. Order matters, so the same rows in
     * a different order compare unequal.
     */
    public boolean sameOutcomeAs(BeneficiaryImportPlan other) {
        if (other == null || rows.size() != other.rows.size()) return false;
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).outcomeSignature().equals(other.rows.get(i).outcomeSignature())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Apply the preview: NEW rows are inserted, UPDATE rows only when accepted row by row.
     * A bank-account change also needs its own confirmation.
     */
    public BeneficiaryImportResult applyTo(PaymentsWorkspace workspace,
            Collection<Integer> acceptedUpdateRows, boolean bankChangesConfirmed,
            long now, Supplier<String> newId) {
        // Every accepted number is checked before anything is written, so one bad number aborts
        // the whole call. A number absent from the preview, or whose row is not UPDATE, is
        // rejected. Any bank-changing update in the set needs bankChangesConfirmed.
        for (Integer number : acceptedUpdateRows) {
            BeneficiaryImportRow row = row(number);
            if (row == null || row.getKind() != ImportKind.UPDATE) {
                throw new IllegalArgumentException(
                        ServiceText.t("imports.rowNotProposedUpdate", String.valueOf(number)));
            }
            if (row.isBankDetailsChanged() && !bankChangesConfirmed) {
                throw new IllegalArgumentException(ServiceText.t(
                        "payments.beneficiaryImport.bankChangeUnconfirmed",
                        String.valueOf(number), row.candidate.getName()));
            }
        }
        int created = 0;
        int updated = 0;
        // Rows are added to, and replaced in, the list returned by workspace.beneficiaries(). NEW
        // rows get a fresh id from newId and the timestamp now.
        List<Beneficiary> beneficiaries = workspace.beneficiaries();
        for (BeneficiaryImportRow row : rows) {
            Beneficiary values = row.candidate;
            // Rows of any other kind are skipped, as are UPDATE rows not in acceptedUpdateRows.
            // This covers INVALID, DUPLICATE, UNCHANGED, AMBIGUOUS and CONFLICT.
            if (row.getKind() == ImportKind.NEW) {
                beneficiaries.add(new Beneficiary(newId.get(), values.getName(),
                        values.getIban(), values.getBic(), values.getReference(),
                        values.getAddress(), values.getDefaultAmount(),
                        values.getDefaultRemittance(), now));
                created++;
            } else if (row.getKind() == ImportKind.UPDATE
                    && acceptedUpdateRows.contains(row.getRowNumber())) {
                // The saved beneficiary is found by matchedId and replaced with a revised copy
                // carrying the candidate's values and now. updated counts each replacement.
                for (int i = 0; i < beneficiaries.size(); i++) {
                    Beneficiary current = beneficiaries.get(i);
                    if (current.getId().equals(row.matchedId)) {
                        beneficiaries.set(i, current.revised(values.getName(),
                                values.getIban(), values.getBic(), values.getReference(),
                                values.getAddress(), values.getDefaultAmount(),
                                values.getDefaultRemittance(), now));
                        updated++;
                    }
                }
            }
        }
        return new BeneficiaryImportResult(created, updated);
    }

    /**
     * Linear search by row number. A null number yields null, which applyTo reports as a row that
     * is not a proposed update.
     */
    private BeneficiaryImportRow row(Integer number) {
        for (BeneficiaryImportRow row : rows) {
            if (number != null && row.getRowNumber() == number.intValue()) return row;
        }
        return null;
    }
}
