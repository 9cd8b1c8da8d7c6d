package com.brirelio.pro.license;

/** Immutable result of a licensing check: the UX status, the record behind it (when there is one), and a localised message. */
public final class LicenseSnapshot {

    private final LicenseStatus status;
    private final ActivationRecord record;
    private final String message;
    private final long graceDaysRemaining;

    /**
     * Built only inside this package. record is null for NOT_ACTIVATED and DEACTIVATED.
     * graceDaysRemaining is set only for ACTIVE_GRACE, and can be 0 there on the last partial day.
     */
    LicenseSnapshot(LicenseStatus status, ActivationRecord record, String message, long graceDaysRemaining) {
        this.status = status;
        this.record = record;
        this.message = message;
        this.graceDaysRemaining = graceDaysRemaining;
    }

    public LicenseStatus status() {
        return status;
    }

    /** The underlying record (only present when a record exists). */
    public ActivationRecord record() {
        return record;
    }

    /**
     * A user-facing status message (license states only), or null when nothing noteworthy holds.
     * Already localised.
     */
    public String message() {
        return message;
    }

    /** Days remaining in the offline grace window (only meaningful in {@link LicenseStatus#ACTIVE_GRACE}). */
    public long graceDaysRemaining() {
        return graceDaysRemaining;
    }

    /** Whether this state currently grants paid Pro output. */
    public boolean allowsUse() {
        // Reflects the licence status alone; a trial never shows here, see ProEntitlement.
        return status.allowsUse();
    }
}
