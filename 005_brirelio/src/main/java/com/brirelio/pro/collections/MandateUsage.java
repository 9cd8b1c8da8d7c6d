/*
 * Immutable pair of batch counts built by MandateRules.usageOf. isExported drives the identity
 * lock in checkExportedIdentity, and isUsed is true when either count is nonzero.
 */
package com.brirelio.pro.collections;

/** Historical usage of a mandate across collection batches. */
public final class MandateUsage {
    private final int draftCollections;
    private final int exportedCollections;

    public MandateUsage(int draftCollections, int exportedCollections) {
        this.draftCollections = draftCollections;
        this.exportedCollections = exportedCollections;
    }

    public int getDraftCollections() { return draftCollections; }
    public int getExportedCollections() { return exportedCollections; }
    public boolean isExported() { return exportedCollections > 0; }
    public boolean isUsed() { return draftCollections + exportedCollections > 0; }
}
