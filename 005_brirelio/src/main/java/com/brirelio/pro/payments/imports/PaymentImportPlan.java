package com.brirelio.pro.payments.imports;

import com.brirelio.pro.payments.PaymentLineInput;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The outcome {@link PaymentImportPlanner} worked out for a spreadsheet —
 * the report shown to the user before anything is written.
 */
public final class PaymentImportPlan {

    private final String batchId;
    private final List<PaymentImportRow> rows;
    // The batch lines as they were when the plan was built.
    private final List<PaymentLine> currentLines;

    PaymentImportPlan(PaymentBatch batch, List<PaymentImportRow> rows) {
        this.batchId = batch.getId();
        // A copy taken now. applyTo rebuilds the whole batch from it, so the result reflects the
        // batch as it stood when planned.
        this.currentLines = new ArrayList<PaymentLine>(batch.getLines());
        this.rows = Collections.unmodifiableList(
            new ArrayList<PaymentImportRow>(rows));
    }

    /** The batch this plan was built against. */
    public String getBatchId() {
        return batchId;
    }

    public List<PaymentImportRow> getRows() {
        return rows;
    }

    public int count(ImportKind kind) {
        int count = 0;
        for (PaymentImportRow row : rows) {
            if (row.getKind() == kind) {
                count++;
            }
        }
        return count;
    }

    /** Every kind with the number of rows of that kind. */
    public Map<ImportKind, Integer> counts() {
        // Kinds with no rows are absent from the map rather than zero.
        Map<ImportKind, Integer> counts =
            new EnumMap<ImportKind, Integer>(ImportKind.class);
        for (PaymentImportRow row : rows) {
            Integer count = counts.get(row.getKind());
            counts.put(row.getKind(), count == null ? 1 : count + 1);
        }
        return counts;
    }

    public int blockedCount() {
        int count = 0;
        for (PaymentImportRow row : rows) {
            if (row.isBlocked()) {
                count++;
            }
        }
        return count;
    }

    public int newBeneficiaryRowCount() {
        int count = 0;
        for (PaymentImportRow row : rows) {
            if (row.isNewBeneficiary()) {
                count++;
            }
        }
        return count;
    }

    /** The number of beneficiary records importing the unknown ones would
     * create — two rows for one new beneficiary create one. */
    public int newBeneficiaryCount() {
        // Distinct newBeneficiaryKey values, so rows sharing a key count once. Example: unblocked
        // rows with keys k1, k1, k2 give 2.
        Set<String> keys = new LinkedHashSet<String>();
        for (PaymentImportRow row : rows) {
            if (row.isNewBeneficiary()) {
                keys.add(row.newBeneficiaryKey);
            }
        }
        return keys.size();
    }

    /** The rows that would be left out : the blocked ones, and the unknown
     * beneficiaries unless confirming would create them. */
    public int leftOutCount(boolean createNewBeneficiaries) {
        // A new-beneficiary row is never blocked (isNewBeneficiary excludes blocked rows), so no
        // row is counted twice. Example: 2 blocked and 3 new-beneficiary rows give 5 without
        // creation, 2 with it.
        return blockedCount()
            + (createNewBeneficiaries ? 0 : newBeneficiaryRowCount());
    }

    /** Whether this plan says exactly what {@code other} says. The messages
     * are compared because they carry the saved values. */
    public boolean sameOutcomeAs(PaymentImportPlan other) {
        // Rows are compared by position, so the same outcomes in another row order do not count as
        // the same plan.
        if (other == null || !batchId.equals(other.batchId)
                || rows.size() != other.rows.size()) {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).outcomeSignature()
                    .equals(other.rows.get(i).outcomeSignature())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Apply the confirmed plan. Beneficiaries created by the import are
     * created in the workspace here, keyed so two rows proposing the same
     * new beneficiary share one record.
     */
    public PaymentImportResult applyTo(PaymentsWorkspace workspace,
                                       boolean createNewBeneficiaries,
                                       boolean leftOutAcknowledged,
                                       long now, Supplier<String> newId) {
        // Checked before anything is created, so a refused apply leaves the workspace untouched.
        int leftOut = leftOutCount(createNewBeneficiaries);
        if (leftOut > 0 && !leftOutAcknowledged) {
            throw new IllegalArgumentException(
                ServiceText.count("payments.paymentImport.leftOut", leftOut));
        }
        Map<String, String> amountsByLine = new HashMap<String, String>();
        List<PaymentLineInput> added = new ArrayList<PaymentLineInput>();
        Map<String, Beneficiary> created = new HashMap<String, Beneficiary>();
        int updated = 0;
        for (PaymentImportRow row : rows) {
            // An UPDATE only replaces the amount of its existing line, which keeps its id and
            // position.
            if (row.getKind() == ImportKind.UPDATE) {
                amountsByLine.put(row.lineId, row.amount);
                updated++;
                continue;
            }
            // UNCHANGED and blocked rows contribute nothing.
            if (row.getKind() != ImportKind.ADD) {
                continue;
            }
            String beneficiaryId = row.beneficiaryId;
            // With creation off these rows are skipped. leftOutCount already counted them.
            if (row.newBeneficiary != null) {
                if (!createNewBeneficiaries) {
                    continue;
                }
                Beneficiary beneficiary =
                    created.get(row.newBeneficiaryKey);
                // The first row with a key creates the record with a fresh id from newId. Later
                // rows reuse it, giving one record per key.
                if (beneficiary == null) {
                    Beneficiary values = row.newBeneficiary;
                    beneficiary = new Beneficiary(newId.get(),
                        values.getName(), values.getIban(), values.getBic(),
                        values.getReference(), values.getAddress(), null,
                        null, now);
                    created.put(row.newBeneficiaryKey, beneficiary);
                    // The workspace is changed here, whereas the batch lines are only returned in
                    // the result.
                    workspace.beneficiaries().add(beneficiary);
                }
                beneficiaryId = beneficiary.getId();
            }
            added.add(new PaymentLineInput(beneficiaryId, row.amount,
                row.remittance));
        }
        List<PaymentLineInput> lines = new ArrayList<PaymentLineInput>();
        for (PaymentLine line : currentLines) {
            String amount = amountsByLine.containsKey(line.getId())
                ? amountsByLine.get(line.getId()) : line.getAmount();
            lines.add(new PaymentLineInput(line.getId(),
                line.getBeneficiaryId(), amount, line.getRemittance()));
        }
        // Current lines keep their order; added lines follow in spreadsheet order.
        lines.addAll(added);
        // leftOut is the count checked above, not the rows skipped by this loop.
        return new PaymentImportResult(created.size(), added.size(), updated,
            leftOut, lines);
    }
}
