package com.brirelio.pro.license;

import java.util.concurrent.TimeUnit;

/**
 * Pure licensing rules (revalidation cadence, offline grace) — no I/O, no clock.
 *
 * <p>A stored paid entitlement is revalidated every {@value #VALIDATION_INTERVAL_DAYS} days. When the
 * provider cannot be reached the local record keeps working until {@value #OFFLINE_GRACE_DAYS} days after
 * the last successful validation, with warnings in the last {@value #GRACE_WARNING_DAYS} days. After the
 * grace window the record grants nothing until a revalidation succeeds.
 */
public final class LicensePolicy {

    /** A valid stored entitlement is rechecked against the provider this often. */
    public static final long VALIDATION_INTERVAL_DAYS = 7;

    /** Offline grace window after the last successful validation. */
    public static final long OFFLINE_GRACE_DAYS = 30;

    /** Days before the grace window closes during which a warning is shown. */
    public static final long GRACE_WARNING_DAYS = 7;

    /** Offline grace state. */
    public enum Grace { OK, WARNING, EXPIRED }

    private LicensePolicy() {
    }

    /**
     * Due at exactly 7 days. With lastValidatedAt 0, a now of 604,800,000 ms already returns true.
     */
    public static boolean isValidationDue(long lastValidatedAtEpochMillis, long nowEpochMillis) {
        // A clock moving backwards must never silently extend the window: a negative elapsed time
        // triggers validation instead.
        if (nowEpochMillis < lastValidatedAtEpochMillis) {
            return true;
        }
        return nowEpochMillis - lastValidatedAtEpochMillis
                >= TimeUnit.DAYS.toMillis(VALIDATION_INTERVAL_DAYS);
    }

    public static Grace grace(long lastValidatedAtEpochMillis, long nowEpochMillis) {
        // Elapsed time is clamped to 0. A backwards clock therefore reads as "just validated" and
        // yields OK here; isValidationDue is what catches it.
        long elapsed = elapsed(lastValidatedAtEpochMillis, nowEpochMillis);
        long graceMillis = TimeUnit.DAYS.toMillis(OFFLINE_GRACE_DAYS);
        if (elapsed >= graceMillis) {
            return Grace.EXPIRED;
        }
        // With 30 days of grace and 7 days of warning, WARNING starts at day 23. Elapsed time in
        // [23, 30) days warns, and 30 days or more expires.
        long warningStart = graceMillis - TimeUnit.DAYS.toMillis(GRACE_WARNING_DAYS);
        return elapsed >= warningStart ? Grace.WARNING : Grace.OK;
    }

    /** Whole days left in the offline grace window (0 once exhausted). */
    public static long graceDaysRemaining(long lastValidatedAtEpochMillis, long nowEpochMillis) {
        long graceMillis = TimeUnit.DAYS.toMillis(OFFLINE_GRACE_DAYS);
        long remaining = graceMillis - elapsed(lastValidatedAtEpochMillis, nowEpochMillis);
        // toDays truncates, so 6.5 days left reports 6. During the last partial day it reports 0
        // while grace is still WARNING.
        return remaining <= 0 ? 0 : TimeUnit.MILLISECONDS.toDays(remaining);
    }

    private static long elapsed(long past, long now) {
        return Math.max(0, now - past);
    }
}
