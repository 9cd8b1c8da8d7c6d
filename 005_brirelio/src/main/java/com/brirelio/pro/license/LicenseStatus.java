package com.brirelio.pro.license;

/**
 * Single entitlement state driving the paywall. Only {@link #ACTIVE} and {@link #ACTIVE_GRACE} allow
 * output generation. A free trial is a separate concern, handled by {@link ProEntitlement}.
 */
public enum LicenseStatus {
    /** Nothing stored locally. */
    NOT_ACTIVATED,
    /** Activation valid (re-validated within the 7-day window). */
    ACTIVE,
    /** Re-validation is overdue; the offline grace window still grants use, with warnings. */
    ACTIVE_GRACE,
    /** The 30-day offline grace window is exhausted. No output is granted until revalidation succeeds. */
    GRACE_EXPIRED,
    /** The provider denies the key: expired entitlement. */
    EXPIRED,
    /** The provider denies the key: invalid/cancelled key or no matching product. */
    INVALID,
    /** This computer's activation was just released; activate again with a key to use Pro. */
    DEACTIVATED;

    /** Whether output generation is allowed in this state. */
    public boolean allowsUse() {
        // Adding a granting state here also makes ProEntitlement return PAID_LICENSE for it, and
        // the CLI then allows it.
        return this == ACTIVE || this == ACTIVE_GRACE;
    }
}
