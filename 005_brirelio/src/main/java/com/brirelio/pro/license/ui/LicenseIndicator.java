package com.brirelio.pro.license.ui;

import com.brirelio.i18n.I18n;
import com.brirelio.pro.license.LicenseSnapshot;
import com.brirelio.pro.license.LicenseStatus;
import com.brirelio.pro.license.ProLicensing;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.CriticalOperations;
import com.brirelio.view.i18n.Ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.time.Instant;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Button that shows the licence or trial state and opens licence management.
 */
public final class LicenseIndicator extends JButton {

    /** A neutral link, like a panel's action buttons. */
    private static final String STYLE_NORMAL = "arc: 999; font: -1; margin: 3,12,3,12; toolbar.margin: 3,12,3,12; focusWidth: 0; innerFocusWidth: 0; borderWidth: 1; background: null; borderColor: $Component.borderColor; foreground: $Label.disabledForeground; hoverBackground: fade($Label.foreground,10%); pressedBackground: fade($Label.foreground,18%);";
    /** The same button carrying a proportionate warning. */
    private static final String STYLE_ATTENTION = "arc: 999; font: -1; margin: 3,12,3,12; toolbar.margin: 3,12,3,12; focusWidth: 0; innerFocusWidth: 0; borderWidth: 1; background: null; borderColor: $App.warningColor; foreground: $App.warningColor; hoverBackground: fade($App.warningColor,15%); pressedBackground: fade($App.warningColor,25%);";

    /** Below this much remaining time the indicator signals the trial's end. */
    private static final Duration TRIAL_ATTENTION = Duration.ofDays(3);

    /** The remaining time only needs to track real life to the minute. */
    private static final Duration TRIAL_CHECK = Duration.ofMinutes(1);
    /** How long we trust the last read of the trial state. */
    private static final Duration TRIAL_REREAD = Duration.ofMinutes(10);

    /** Delay before the gate is tried again. */
    private static final int GATE_RETRY_MILLIS = 1_500;

    private final java.awt.Component dialogParent;
    private final Runnable exitApplication;
    /**
     * One-shot timers. trialRefresh's delay is set anew each time scheduleTrialCheck runs.
     */
    private final Timer trialRefresh;
    private final Timer gateRetry;
    private final TrialSessionGuard sessionGuard;
    /** The paid licence state; the trial only applies on top of it. */
    private LicenseSnapshot paid;
    /** The last trial state read. Kept in memory between reads. */
    private com.brirelio.pro.license.TrialStatus trial;
    /** When the trial state was last read. */
    private Instant trialReadAt = Instant.EPOCH;

    public LicenseIndicator(final java.awt.Component dialogParent,
                            final Runnable exitApplication) {
        super(Ui.t("license.indicator.label"));
        this.dialogParent = dialogParent;
        this.exitApplication = exitApplication;
        this.trialRefresh = new Timer(0, e -> checkTrial());
        this.trialRefresh.setRepeats(false);
        this.sessionGuard = new TrialSessionGuard(new SessionHost());
        // After 1.5 s the guard tries to enforce the trial end again.
        this.gateRetry = new Timer(GATE_RETRY_MILLIS, e -> sessionGuard.enforce());
        this.gateRetry.setRepeats(false);

        // Coming back to the application enforces a pending trial end.
        if (dialogParent instanceof java.awt.Window) {
            ((java.awt.Window) dialogParent).addWindowListener(new WindowAdapter() {
                @Override
                public void windowActivated(final WindowEvent e) {
                    if (sessionGuard.isPending()) {
                        // Deferred so enforcement runs after the activation event has been
                        // handled.
                        SwingUtilities.invokeLater(sessionGuard::enforce);
                    }
                }
            });
        }

        setFocusable(false);
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        setToolTipText(Ui.t("license.indicator.tooltip"));
        applyStyle(false);
        addActionListener(e -> openManagement());
    }

    /** Applies a licence state and redraws the indicator. */
    public void apply(final LicenseSnapshot snapshot) {
        this.paid = snapshot;
        render();
    }

    /** Redraws the indicator from the current state, without any network access. */
    private void render() {
        // Nothing is drawn until the first apply.
        if (paid == null) {
            return;
        }
        final com.brirelio.pro.license.ProEntitlement mode =
                com.brirelio.pro.license.ProEntitlement.decide(paid.status(), trial);
        if (mode == com.brirelio.pro.license.ProEntitlement.TRIAL) {
            setText(Ui.t("trial.indicator.text", LicensePanel.trialRemainingText(trial)));
            setToolTipText(Ui.t("trial.indicator.tooltip", formatDateTime(trial.expiresAt())));
            // The warning style applies once 3 days or less remain, and exactly 3 days counts.
            applyStyle(trial.remaining().compareTo(TRIAL_ATTENTION) <= 0);
        } else if (paid.status() == com.brirelio.pro.license.LicenseStatus.ACTIVE_GRACE) {
            // Verification is overdue: warn before the use stops.
            final long days = paid.graceDaysRemaining();
            // Zero or negative grace days fall back to the text without a count.
            setText(days > 0
                    ? Ui.count("license.indicator.checkNeededDays", days)
                    : Ui.t("license.indicator.checkNeeded"));
            setToolTipText(paid.message());
            applyStyle(true);
        } else if (sessionGuard.isPending() && !paid.allowsUse()) {
            // The trial ended during this session.
            setText(Ui.t("trial.indicator.ended"));
            setToolTipText(Ui.t("trial.indicator.endedTooltip"));
            applyStyle(true);
        } else {
            setText(Ui.t("license.indicator.label"));
            setToolTipText(Ui.t("license.indicator.tooltip"));
            applyStyle(false);
        }
        revalidate();
        repaint();
    }

    private void applyStyle(final boolean attention) {
        putClientProperty("FlatLaf.style", attention ? STYLE_ATTENTION : STYLE_NORMAL);
    }

    /**
     * Immediately displays the local state, then refreshes online only if validation is due.
     */
    public void startBackgroundRevalidation() {
        // The local state is shown first, before any network access. A trial read starts even when
        // no validation is due.
        apply(ProLicensing.service().current());
        refreshTrialAsync();
        if (!ProLicensing.service().isValidationDue()) {
            return;
        }
        ProLicensing.service().revalidateInBackground(snapshot -> {
            apply(snapshot);
            // Only EXPIRED and INVALID raise a dialog. Grace states show only in the indicator.
            if (snapshot.status() == LicenseStatus.EXPIRED || snapshot.status() == LicenseStatus.INVALID) {
                AppDialogs.show(dialogParent, Ui.t("license.problem.title"), snapshot.message(), AppDialogs.Kind.WARNING);
            }
        });
    }

    // --- Trial watchdog ---

    /** True while use relies on the trial. */
    private boolean trialInUse() {
        return paid != null
                && com.brirelio.pro.license.ProEntitlement.decide(paid.status(), trial)
                == com.brirelio.pro.license.ProEntitlement.TRIAL;
    }

    /** Rereads the trial only when needed. */
    private void checkTrial() {
        final Instant now = Instant.now();
        // While the trial runs and its end is in the future, reread only periodically.
        if (trialInUse() && now.isBefore(trial.expiresAt())
                && now.isBefore(trialReadAt.plus(TRIAL_REREAD))) {
            scheduleTrialCheck();
            return;
        }
        refreshTrialAsync();
    }

    /** Schedules the next check, at most a minute away and no sooner than a second. */
    private void scheduleTrialCheck() {
        // The extra second lands the check just after the end. The delay is clamped to between 1 s
        // and 1 min. For example, ending in 30 s gives 31,000 ms, ending in 2 h gives 60,000 ms,
        // and having ended 5 s ago gives -4,000, raised to 1,000. After clamping, the int cast
        // cannot overflow.
        final long untilEnd = Duration.between(Instant.now(), trial.expiresAt()).toMillis() + 1_000;
        trialRefresh.setInitialDelay((int) Math.max(1_000, Math.min(TRIAL_CHECK.toMillis(), untilEnd)));
        trialRefresh.restart();
    }

    /** Reads the trial outside the event dispatch thread. */
    private void refreshTrialAsync() {
        // Stops any pending check. The new read's result decides whether to reschedule.
        trialRefresh.stop();
        // Only an unactivated licence can rely on the trial.
        if (paid == null || paid.status() != com.brirelio.pro.license.LicenseStatus.NOT_ACTIVATED) {
            trial = null;
            render();
            return;
        }
        final Thread worker = new Thread(() -> {
            com.brirelio.pro.license.TrialStatus status;
            // A failed read becomes a null status, which applyTrial handles.
            try {
                status = ProLicensing.trial().status();
            } catch (RuntimeException e) {
                status = null;
            }
            final com.brirelio.pro.license.TrialStatus result = status;
            // The result is applied on the event dispatch thread.
            SwingUtilities.invokeLater(() -> applyTrial(result));
        }, "trial-status");
        // Daemon, so a hanging read never keeps the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    private void applyTrial(final com.brirelio.pro.license.TrialStatus status) {
        final Instant now = Instant.now();
        // Computed before trial is overwritten, because hasEnded compares the previous state with
        // the new read.
        final boolean ended = paid != null
                && TrialSessionGuard.hasEnded(paid.status(), trial, status, now);
        // While the trial is in use, an unreadable state keeps the last confirmed one.
        if (status != null || ended || !trialInUse()) {
            trial = status;
            trialReadAt = now;
        }
        // Drawn again after trialEnded, so the changed guard state can show the ended text.
        render();
        if (ended) {
            sessionGuard.trialEnded();
            render();
        } else if (trialInUse()) {
            // Watch for the moment the trial ends.
            scheduleTrialCheck();
        }
    }

    private static String formatDateTime(final Instant instant) {
        return java.text.DateFormat.getDateTimeInstance(
                java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, I18n.locale())
                .format(new java.util.Date(instant.toEpochMilli()));
    }

    /** Window to attach the licence window and dialogs to. */
    private java.awt.Window ownerWindow() {
        // Falls back to dialogParent while the indicator is not yet inside a window.
        java.awt.Window owner = SwingUtilities.getWindowAncestor(this);
        if (owner == null && dialogParent instanceof java.awt.Window) {
            owner = (java.awt.Window) dialogParent;
        }
        return owner;
    }

    private void openManagement() {
        final LicenseFrame frame = new LicenseFrame(ownerWindow(), exitApplication);
        frame.setVisible(true);
        // Reread after the frame is shown, so the indicator reflects changes made there.
        apply(ProLicensing.service().current());
        refreshTrialAsync();
    }

    /** True while the user is committed in another modal window. */
    private static boolean modalDialogOpen() {
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            // Any showing dialog that is not modeless counts, including the gate itself.
            if (window instanceof java.awt.Dialog && window.isShowing()
                    && ((java.awt.Dialog) window).getModalityType()
                    != java.awt.Dialog.ModalityType.MODELESS) {
                return true;
            }
        }
        return false;
    }

    /** Wires the guard to the application window, yielding to modal dialogs opening meanwhile. */
    private final class SessionHost implements TrialSessionGuard.Host {

        @Override
        public boolean mustWait() {
            // The guard must not interrupt a critical operation or a modal dialog the user is in.
            return CriticalOperations.inProgress() || modalDialogOpen();
        }

        @Override
        public boolean runGate() {
            return LicenseGate.run(ProLicensing.service(), ProLicensing.trial(),
                    new LicenseGate.SwingUi(ownerWindow()));
        }

        @Override
        public void retryLater() {
            // restart resets the 1.5 s delay, so repeated calls collapse into one retry.
            gateRetry.restart();
        }

        @Override
        public void resumed() {
            apply(ProLicensing.service().current());
            refreshTrialAsync();
        }

        @Override
        public void exitApplication() {
            // Draws the final state before handing over to the exit callback.
            render();
            LicenseIndicator.this.exitApplication.run();
        }
    }
}
