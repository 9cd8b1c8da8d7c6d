package com.brirelio.pro.license;

/**
 * The single answer to "does this process currently grant <b>paid Pro</b> output?".
 *
 * <p>Pro comes from EXACTLY two things, in this order:
 * <ol>
 *   <li>the paid local license — answered by {@link LicenseStatus#allowsUse()};</li>
 *   <li>an active free trial — only when no licence state applies
 *       ({@link LicenseStatus#NOT_ACTIVATED}).</li>
 * </ol>
 * A paid licence never reports as a trial, and a denied or expired licence can never be rescued by a
 * trial ({@link LicenseStatus#EXPIRED} / {@link LicenseStatus#INVALID} /
 * {@link LicenseStatus#GRACE_EXPIRED} deny outright).
 *
 * <p>Pure and dependency-free.
 */
public enum ProEntitlement {

    /** A paid local license grants Pro output. */
    PAID_LICENSE,

    /** A free trial grants Pro output. */
    TRIAL,

    /** Nothing grants Pro output. */
    NONE;

    /** Whether this entitlement grants Pro output. */
    public boolean allowsUse() {
        return this != NONE;
    }

    /**
     * Combines the licence status with the trial status. The trial is consulted ONLY when the licence is
     * {@link LicenseStatus#NOT_ACTIVATED}; a null or inactive trial degrades to {@link #NONE}.
     */
    public static ProEntitlement decide(LicenseStatus status, TrialStatus trialStatus) {
        // A null status skips the paid check. Since null is not NOT_ACTIVATED, it also never
        // yields a trial.
        if (status != null && status.allowsUse()) {
            return PAID_LICENSE;
        }
        // DEACTIVATED is not NOT_ACTIVATED, so releasing a licence never falls back to an active
        // trial.
        if (status == LicenseStatus.NOT_ACTIVATED && trialStatus != null && trialStatus.isActive()) {
            return TRIAL;
        }
        return NONE;
    }
}
