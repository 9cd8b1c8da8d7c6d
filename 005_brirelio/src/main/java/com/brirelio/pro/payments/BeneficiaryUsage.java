package com.brirelio.pro.payments;

/**
 * How often one beneficiary has been used: the number of draft batches and of exported batches
 * that refer to it.
 */
public final class BeneficiaryUsage {

    private final int draftBatches;
    private final int exportedBatches;

    public BeneficiaryUsage(int draftBatches, int exportedBatches) {
        this.draftBatches = draftBatches;
        this.exportedBatches = exportedBatches;
    }

    public int getDraftBatches() {
        return draftBatches;
    }

    public int getExportedBatches() {
        return exportedBatches;
    }

    /**
     * True as soon as either count is positive; zero or negative counts both read as unused.
     */
    public boolean isUsed() {
        return draftBatches > 0 || exportedBatches > 0;
    }
}
