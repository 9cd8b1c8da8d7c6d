package com.brirelio.pro.license;

import java.io.PrintStream;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enforces Pro for one-shot CLI operations; a launcher gates the CLI route here and exits non-zero when
 * this returns false.
 *
 * <p>Core decision: a paid licence, or an active free trial, grants Pro; nothing else does. A grace-window
 * licence is allowed but prints a notice first. Runs the same due-policy validation as the GUI via
 * {@link LicenseService#revalidateIfDue()} and additionally surfaces a trial: an active trial prints a
 * one-line stderr advisory and allows the run.
 *
 * <p>Messages are fixed English.
 */
public final class CliLicenseCheck {

    private static final Logger LOGGER = Logger.getLogger(CliLicenseCheck.class.getName());

    /**
     * The trial end is always printed in UTC, whatever the machine's zone is.
     */
    private static final DateTimeFormatter TRIAL_END = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm 'UTC'").withZone(ZoneOffset.UTC);

    private CliLicenseCheck() {
    }

    /**
     * Production entry: real licence service/trial writing to stdout/stderr. Returns true when the CLI may
     * proceed (a paid licence, or an active trial); false (after printing the reason) otherwise.
     */
    public static boolean check(LicenseService service, TrialService trial) {
        return check(service, trial, System.out, System.err);
    }

    /** Testable core: pure decision, output routed to the given streams. */
    static boolean check(LicenseService service, TrialService trial,
                         PrintStream out, PrintStream err) {
        // Revalidate only when due. A failing trial read degrades to "no trial" rather than aborting the
        // command behind an uncaught stack trace.
        LicenseSnapshot snapshot = service.revalidateIfDue();
        // A null here means the trial could not be read. ProEntitlement.decide then treats it as
        // no trial.
        TrialStatus trialStatus = readTrial(trial);
        switch (ProEntitlement.decide(snapshot.status(), trialStatus)) {
            case PAID_LICENSE -> {
                // ACTIVE_GRACE reaches this branch because decide maps it to PAID_LICENSE. When
                // the message is null, nothing is printed.
                if (snapshot.status() == LicenseStatus.ACTIVE_GRACE && snapshot.message() != null) {
                    // Printed ahead of the command's own output.
                    out.println("Notice: " + snapshot.message());
                }
                return true;
            }
            // Reached only when trialStatus is non-null and active, so it can be dereferenced
            // here.
            case TRIAL -> {
                // Runs free but flagged on stderr.
                err.println("SEPA Generator Pro free trial: " + trialStatus.remainingText()
                        + " (ends " + TRIAL_END.format(trialStatus.expiresAt()) + ").");
                return true;
            }
            default -> {
                // Denied, grace-expired and other states print the service's localised message to
                // stdout. If there is no message, the fixed English fallback is printed.
                switch (snapshot.status()) {
                    case NOT_ACTIVATED, DEACTIVATED ->
                            // No licence: tell the user where to start rather than just what is missing;
                            // the trial state (available / expired) is named so the reason is accurate.
                            err.println(notActivatedMessage(snapshot.status(), trialStatus));
                    default -> out.println(snapshot.message() != null ? snapshot.message()
                            : "The SEPA Generator Pro license is not valid on this computer.");
                }
                return false;
            }
        }
    }

    /** First-line reason for a not-activated run, driven by the trial state (never the key). */
    private static String notActivatedMessage(LicenseStatus paid, TrialStatus trial) {
        String activate = "Start SEPA Generator Pro without arguments to enter your license key.";
        // The trial is named only for a licence that was never activated. After DEACTIVATED, or
        // when the trial read failed (null), the generic text is used.
        if (paid == LicenseStatus.NOT_ACTIVATED && trial != null) {
            return switch (trial.state()) {
                case AVAILABLE -> "SEPA Generator Pro is not activated on this computer. Start the"
                        + " application without arguments to start your 14-day free trial or enter your"
                        + " license key.";
                case EXPIRED -> "Your SEPA Generator Pro free trial has ended. " + activate;
                default -> "SEPA Generator Pro is not activated on this computer. " + activate;
            };
        }
        return "SEPA Generator Pro is not activated on this computer. " + activate;
    }

    /** The trial read, fail-soft: a failure yields "no trial" (and a logged warning). */
    private static TrialStatus readTrial(TrialService trial) {
        try {
            // Only a RuntimeException is turned into "no trial". Errors still propagate.
            return trial.status();
        } catch (RuntimeException e) {
            // Logs the exception class name only, not its message.
            LOGGER.log(Level.WARNING, "Trial status could not be read ({0})",
                    e.getClass().getSimpleName());
            return null;
        }
    }
}
