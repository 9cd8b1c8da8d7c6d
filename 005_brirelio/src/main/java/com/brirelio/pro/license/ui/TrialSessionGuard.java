package com.brirelio.pro.license.ui;

import com.brirelio.pro.license.LicenseStatus;
import com.brirelio.pro.license.ProEntitlement;
import com.brirelio.pro.license.TrialStatus;

import java.time.Instant;

/**
 * Ends use of the application when a trial expires during a running session.
 * Once the trial has ended, {@link #enforce()} runs the gate through the
 * {@link Host}; a granted license resumes the session, anything else exits the
 * application. The platform pieces sit behind {@link Host}.
 */
final class TrialSessionGuard {

    /**
     * Keeps the platform pieces out of the state logic, so the decisions here can be tested alone.
     */
    interface Host {

        /** A blocking dialog covers the window right now; try again later. */
        boolean mustWait();

        /** Runs the gate; returns whether use is granted again. */
        boolean runGate();

        /** Schedules {@link #enforce()} to be invoked again shortly. */
        void retryLater();

        /** The gate granted use again. */
        void resumed();

        /** The gate closed without a license: the application is exiting. */
        void exitApplication();
    }

    private final Host host;
    private boolean pending;
    private boolean gateShowing;
    private boolean exiting;

    TrialSessionGuard(Host host) {
        this.host = host;
    }

    /**
     * True when the trial in use has ended. Only applies while the entitlement
     * in use is a trial; without a freshly read trial status, the expiry date
     * of the one in use is compared with {@code now}, otherwise the freshly
     * read status decides.
     */
    static boolean hasEnded(LicenseStatus paid, TrialStatus inUse, TrialStatus read, Instant now) {
        // Only a trial that is actually in use can end; a paid license that wins the decision
        // never does.
        if (inUse == null || ProEntitlement.decide(paid, inUse) != ProEntitlement.TRIAL) {
            return false;
        }
        // The expiry instant itself already counts as ended: now equal to expiresAt returns true.
        return read == null
                ? !now.isBefore(inUse.expiresAt())
                : !ProEntitlement.decide(paid, read).allowsUse();
    }

    /**
     * Marks the trial as ended and enforces it right away.
     */
    void trialEnded() {
        pending = true;
        enforce();
    }

    /** True once the trial has ended and use has not been re-granted yet. */
    boolean isPending() {
        return pending;
    }

    /**
     * Does nothing until the trial has ended, while the gate is running, or once exit has begun.
     */
    void enforce() {
        if (!pending || gateShowing || exiting) {
            return;
        }
        // Leaves pending set, so the retry comes back to this check.
        if (host.mustWait()) {
            host.retryLater();
            return;
        }
        boolean licensed;
        // Blocks a nested enforce() while the gate runs.
        gateShowing = true;
        try {
            licensed = host.runGate();
        } catch (RuntimeException e) {
            // A failing gate counts as no license, so the session still ends.
            licensed = false;
        } finally {
            gateShowing = false;
        }
        if (licensed) {
            pending = false;
            host.resumed();
        } else {
            // Set before exitApplication, so later calls return at the first check.
            exiting = true;
            host.exitApplication();
        }
    }
}
