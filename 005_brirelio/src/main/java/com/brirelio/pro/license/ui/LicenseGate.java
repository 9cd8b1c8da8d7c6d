package com.brirelio.pro.license.ui;

import com.brirelio.pro.license.LicenseService;
import com.brirelio.pro.license.LicenseSnapshot;
import com.brirelio.pro.license.LicenseStatus;
import com.brirelio.pro.license.ProEntitlement;
import com.brirelio.pro.license.TrialService;
import com.brirelio.pro.license.TrialStatus;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.ExternalLinks;

import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The launch gate of the desktop application.
 *
 * <p>The gate answers one question before the main window shows: <em>may this app be used?</em> The paid licence
 * ({@link LicenseService}) and the trial ({@link TrialService}) are combined by {@link ProEntitlement}; while they
 * grant nothing, the customer is shown a screen and asked for a choice, until use is granted or the customer quits.
 */
public final class LicenseGate {

    private static final Logger LOGGER = Logger.getLogger(LicenseGate.class.getName());

    /** The screens this component decides between. */
    enum Screen {
        /** Nothing activated and the trial still available: offer the trial, alongside the other ways in. */
        WELCOME,
        /** The trial started and has run out. */
        TRIAL_EXPIRED,
        /** No licence and no trial available: the product has to be bought. */
        TRIAL_CONSUMED,
        /** The local record of the trial cannot be trusted or read. */
        TRIAL_UNVERIFIED,
        /** A licence exists but is expired or invalid. */
        LICENSE_DENIED,
        /** The licence's grace period has run out: it has to be verified again. */
        VERIFICATION_REQUIRED
    }

    /** The actions the customer can take from any of those screens. */
    enum Choice {
        /** Begin the evaluation — only acted on from {@link Screen#WELCOME}. */
        START_TRIAL,
        /** Enter an activation key. */
        ENTER_KEY,
        /** Re-run the licence check. */
        CHECK_AGAIN,
        /** Open the purchase page. */
        BUY,
        /** Open the local data dialog. */
        LOCAL_DATA,
        /** Email support. */
        CONTACT_SUPPORT,
        /** Leave the application. */
        QUIT
    }

    private LicenseGate() {
    }

    /**
     * Runs the gate over the Swing UI.
     *
     * @return {@code true} when the program may go on.
     */
    public static boolean ensureLicensed(final LicenseService service, final TrialService trial) {
        // No main window exists yet at launch, so the dialogs get a null owner.
        return run(service, trial, new SwingUi(null));
    }

    /**
     * The decision loop, separated from the dialogs: {@code ui} presents the screens and dialogs, and answers with
     * the customer's choice.
     *
     * @return {@code true} when the program may go on.
     */
    static boolean run(final LicenseService service, final TrialService trial, final Ui ui) {
        // Each pass re-reads both the licence and the trial, so every action, even a dismissed
        // dialog, is followed by a fresh decision; only a grant or QUIT ends the loop.
        while (true) {
            final LicenseSnapshot paid = service.current();
            final TrialStatus trialStatus = readTrial(trial);
            // A null trial status from an unreadable store goes into the decision as is.
            if (ProEntitlement.decide(paid.status(), trialStatus).allowsUse()) {
                return true;
            }
            final Screen screen = screenFor(paid.status(), trialStatus);
            switch (ui.choose(screen, paid)) {
                case START_TRIAL -> {
                    // From any other screen this choice is ignored and the screen shows again; a
                    // failed start shows an error, then the loop redisplays.
                    if (screen == Screen.WELCOME && !startTrial(trial)) {
                        ui.trialStartFailed();
                    }
                }
                // The dialog's result is not needed: the next pass reads the licence again.
                case ENTER_KEY -> ui.activate(service, trial);
                // The next pass reads the licence afresh, so the re-check's outcome shows up
                // through service.current().
                case CHECK_AGAIN -> service.revalidate();
                case BUY -> ui.openPurchase();
                case CONTACT_SUPPORT -> ui.openSupport();
                case LOCAL_DATA -> ui.openLocalData();
                case QUIT -> {
                    return false;
                }
            }
        }
    }

    /** The screen to show when neither the licence nor the trial grants use. */
    static Screen screenFor(final LicenseStatus paid, final TrialStatus trial) {
        // The licence's own states win over the trial, so an expired grace period shows
        // VERIFICATION_REQUIRED even when the trial could not be read.
        if (paid == LicenseStatus.GRACE_EXPIRED) {
            return Screen.VERIFICATION_REQUIRED;
        }
        if (paid == LicenseStatus.EXPIRED || paid == LicenseStatus.INVALID) {
            return Screen.LICENSE_DENIED;
        }
        if (trial == null) {
            // The trial state could not be read.
            return Screen.TRIAL_UNVERIFIED;
        }
        return switch (trial.state()) {
            // An available trial is offered only when no licence was ever activated; with any
            // other licence status it lands on TRIAL_CONSUMED.
            case AVAILABLE -> paid == LicenseStatus.NOT_ACTIVATED ? Screen.WELCOME : Screen.TRIAL_CONSUMED;
            case EXPIRED -> Screen.TRIAL_EXPIRED;
            case INVALID -> Screen.TRIAL_UNVERIFIED;
            // Every remaining trial state falls back to TRIAL_CONSUMED.
            default -> Screen.TRIAL_CONSUMED;
        };
    }

    /**
     * Swallows a storage failure: the decision then carries no trial, so no evaluation is granted on it.
     */
    private static TrialStatus readTrial(final TrialService trial) {
        try {
            // Only runtime exceptions are swallowed; errors still propagate.
            return trial.status();
        } catch (final RuntimeException failure) {
            LOGGER.log(Level.WARNING, "Trial status could not be read ({0})", failure.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * A failure must not leave the customer without any way in: the loop re-reads the trial and re-displays the
     * screen.
     */
    private static boolean startTrial(final TrialService trial) {
        try {
            // A start that returns a trial that is not active counts as a failure, the same as an
            // exception.
            return trial.start().isActive();
        } catch (final RuntimeException failure) {
            LOGGER.log(Level.WARNING, "Trial could not be started ({0})", failure.getClass().getSimpleName());
            return false;
        }
    }

    /** Presents the screens and dialogs of the gate. */
    interface Ui {
        Choice choose(Screen screen, LicenseSnapshot paid);

        /**
         * Runs the activation dialog. True when a key was accepted; the loop then re-reads the decision.
         */
        boolean activate(LicenseService service, TrialService trial);

        void trialStartFailed();

        /** Opens the purchase page. */
        void openPurchase();

        void openSupport();

        void openLocalData();
    }

    /** The real presentation: dialogs toward the application's main window (may be {@code null} at launch). */
    static final class SwingUi implements Ui {

        private final Window owner;

        SwingUi(final Window owner) {
            this.owner = owner;
        }

        @Override
        public Choice choose(final Screen screen, final LicenseSnapshot paid) {
            return switch (screen) {
                // These two screens are built here as three-option dialogs carrying the licence's
                // message; every other screen goes to LicenseGateDialog.
                case VERIFICATION_REQUIRED -> options(
                        com.brirelio.view.i18n.Ui.t("license.verification.title"), paid.message(),
                        Choice.CHECK_AGAIN, com.brirelio.view.i18n.Ui.t("license.verification.retry"),
                        Choice.CONTACT_SUPPORT, LicenseGateDialog.label(Choice.CONTACT_SUPPORT),
                        Choice.LOCAL_DATA, LicenseGateDialog.label(Choice.LOCAL_DATA));
                case LICENSE_DENIED -> options(
                        com.brirelio.view.i18n.Ui.t("license.problem.title"),
                        com.brirelio.view.i18n.Ui.t("license.denied.message", paid.message()),
                        Choice.CHECK_AGAIN, LicenseGateDialog.label(Choice.CHECK_AGAIN),
                        Choice.ENTER_KEY, com.brirelio.view.i18n.Ui.t("license.denied.enterAnotherKey"),
                        Choice.LOCAL_DATA, LicenseGateDialog.label(Choice.LOCAL_DATA));
                default -> LicenseGateDialog.choose(owner, screen);
            };
        }

        /**
         * Any answer other than the three options — the quit button or a dismissed dialog — is {@link Choice#QUIT}.
         */
        private Choice options(final String title, final String message,
                               final Choice one, final String oneLabel,
                               final Choice two, final String twoLabel,
                               final Choice three, final String threeLabel) {
            // The quit label comes fourth, so its index falls outside the choices below; the first
            // option is the default button.
            final Object[] labels = {oneLabel, twoLabel, threeLabel, LicenseGateDialog.label(Choice.QUIT)};
            final int index = AppDialogs.showOptions(owner, title, message, AppDialogs.Kind.WARNING, labels,
                    labels[0]);
            final Choice[] choices = {one, two, three};
            // Example: index 1 gives the second choice; index 3 (quit) or any negative index gives
            // QUIT.
            return index >= 0 && index < choices.length ? choices[index] : Choice.QUIT;
        }

        @Override
        public boolean activate(final LicenseService service, final TrialService trial) {
            return ActivationDialog.showAndActivate(owner, service, trial);
        }

        @Override
        public void trialStartFailed() {
            AppDialogs.show(owner, com.brirelio.view.i18n.Ui.t("trial.startFailed.title"),
                    com.brirelio.view.i18n.Ui.t("trial.startFailed.message"), AppDialogs.Kind.ERROR);
        }

        @Override
        public void openPurchase() {
            PurchaseLink.open(owner);
        }

        @Override
        public void openSupport() {
            ExternalLinks.open("mailto:contact@support.example", owner);
        }

        @Override
        public void openLocalData() {
            LocalDataDialog.show(owner);
        }
    }
}
