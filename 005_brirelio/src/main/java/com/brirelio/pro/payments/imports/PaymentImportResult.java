package com.brirelio.pro.payments.imports;

import com.brirelio.pro.payments.PaymentLineInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What applying a confirmed report did : the new batch lines as they must
 * be saved, and the counts of what changed along the way.
 */
public final class PaymentImportResult {

    private final int createdBeneficiaries;
    private final int added;
    private final int updated;
    private final int leftOut;
    private final List<PaymentLineInput> lines;

    PaymentImportResult(int createdBeneficiaries, int added, int updated,
                        int leftOut, List<PaymentLineInput> lines) {
        this.createdBeneficiaries = createdBeneficiaries;
        this.added = added;
        this.updated = updated;
        this.leftOut = leftOut;
        // Copied and read-only, so the returned lines stay as the apply built them.
        this.lines = Collections.unmodifiableList(
            new ArrayList<PaymentLineInput>(lines));
    }

    /** The beneficiary records the apply creates. */
    public int getCreatedBeneficiaries() {
        return createdBeneficiaries;
    }

    /** The payments added to the batch. */
    public int getAdded() {
        return added;
    }

    /** The existing lines whose amount changes. */
    public int getUpdated() {
        return updated;
    }

    /** The spreadsheet rows left out of the batch. */
    public int getLeftOut() {
        return leftOut;
    }

    /** The whole batch : every current line with its updated amount, plus
     * the added ones. */
    public List<PaymentLineInput> getLines() {
        return lines;
    }

    /** Whether the apply would change nothing, so nothing should be
     * written. */
    public boolean isEmpty() {
        // leftOut is ignored: rows left out alone give nothing to write. An UPDATE always changes
        // an amount, so updated > 0 is a real change.
        return createdBeneficiaries == 0 && added == 0 && updated == 0;
    }
}
