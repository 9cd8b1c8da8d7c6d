/*
 * Displays the stored licence state as label/value rows and offers the actions that fit that
 * state. refresh reads the service's current snapshot and rewrites every label and the visibility
 * of each button; the trial is read only when there is no activation record and the status is
 * NOT_ACTIVATED. The constructor calls refresh once, and it runs again after a successful
 * activation or an unconfirmed deactivation. Deactivation makes its service call on a daemon
 * thread, then returns to the event thread to either close the application or offer a local
 * removal.
 */
package com.brirelio.pro.license.ui;

import com.brirelio.i18n.I18n;
import com.brirelio.pro.license.ActivationRecord;
import com.brirelio.pro.license.LicenseService;
import com.brirelio.pro.license.LicenseSnapshot;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.ExternalLinks;
import com.brirelio.view.i18n.Ui;

import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * The shared content of the license section: status, masked key, device, dates and actions.
 */
public final class LicensePanel extends JPanel {

	private final LicenseService service;
	/**
	 * May be null; the panel then never shows trial text and never offers Enter key or Buy.
	 */
	private final com.brirelio.pro.license.TrialService trial;
	private final Runnable exitApplication;

	private final JLabel statusValue = new JLabel();
	private final JLabel keyValue = new JLabel();
	private final JLabel deviceValue = new JLabel();
	private final JLabel activatedValue = new JLabel();
	private final JLabel validatedValue = new JLabel();

	private final JButton deactivateButton = new JButton(Ui.t("license.panel.deactivate"));
	private final JButton enterKeyButton = new JButton(Ui.t("license.choice.enterKey"));
	private final JButton buyButton = new JButton(Ui.t("license.choice.buy"));
	private final JButton manageButton = new JButton(Ui.t("license.panel.manage"));

	public LicensePanel(final LicenseService service,
						final com.brirelio.pro.license.TrialService trial,
						final Runnable exitApplication) {
		// wrap 2 pairs each field label with its value on one row; the label column is at least
		// 120 pixels wide.
		super(new MigLayout("insets 0, fillx, wrap 2, gapy 4", "[120::][grow,fill]", ""));
		this.service = service;
		this.trial = trial;
		this.exitApplication = exitApplication;
		setOpaque(false);

		add(fieldLabel(Ui.t("license.panel.status")));
		add(statusValue);
		add(fieldLabel(Ui.t("license.panel.key")));
		add(keyValue);
		add(fieldLabel(Ui.t("license.panel.device")));
		add(deviceValue);
		add(fieldLabel(Ui.t("license.panel.activatedOn")));
		add(activatedValue);
		add(fieldLabel(Ui.t("license.panel.lastVerified")));
		add(validatedValue);

		deactivateButton.addActionListener(e -> deactivate());
		enterKeyButton.addActionListener(e -> enterLicenseKey());
		buyButton.addActionListener(e -> PurchaseLink.open(this));
		manageButton.addActionListener(e -> ExternalLinks.open("https://customers.freemius.com/", this));

		// hidemode 3 gives hidden buttons no space, so swapping Enter key and Buy for Deactivate
		// leaves no gap in the row.
		final JPanel actions = new JPanel(new MigLayout("insets 0, hidemode 3", "", ""));
		actions.setOpaque(false);
		actions.add(enterKeyButton);
		actions.add(buyButton);
		actions.add(deactivateButton);
		actions.add(manageButton);

		add(actions, "span 2, alignx left, gaptop 8");

		// Called last, once every label exists, so the panel is filled before it is first shown.
		refresh();
	}

	private JLabel fieldLabel(final String text) {
		final JLabel label = new JLabel(text);
		label.setForeground(UIManager.getColor("Label.disabledForeground"));
		return label;
	}

	/** Met à jour l'affichage depuis le service, sans aucun accès réseau. */
	public void refresh() {
		final LicenseSnapshot snapshot = service.current();
		final ActivationRecord record = snapshot.record();
		// Trial text replaces the licence status only when there is no record and nothing is
		// activated; every other case uses statusText.
		statusValue.setText(record == null && snapshot.status() == com.brirelio.pro.license.LicenseStatus.NOT_ACTIVATED
				? trialStatusText(readTrial())
				: statusText(snapshot));
		// A dash stands for every field that has no activation record behind it.
		keyValue.setText(record != null ? record.maskedKey() : "—");
		deviceValue.setText(record != null && record.instanceName != null ? record.instanceName : "—");
		activatedValue.setText(record != null ? formatDate(record.activatedAt) : "—");
		validatedValue.setText(record != null ? formatDate(record.lastValidatedAt) : "—");
		deactivateButton.setEnabled(record != null);
		// Sans clé enregistrée, proposer l'activation plutôt que la désactivation.
		final boolean offerActivation = trial != null && record == null;
		enterKeyButton.setVisible(offerActivation);
		buyButton.setVisible(offerActivation);
		deactivateButton.setVisible(!offerActivation);
	}

	private com.brirelio.pro.license.TrialStatus readTrial() {
		if (trial == null) {
			return null;
		}
		// A failing trial read counts as no trial, which trialStatusText shows as not activated.
		try {
			return trial.status();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String trialStatusText(final com.brirelio.pro.license.TrialStatus status) {
		if (status == null) {
			return Ui.t("license.status.notActivated");
		}
		// Any state other than ACTIVE or EXPIRED falls back to not activated.
		switch (status.state()) {
			case ACTIVE:
				return Ui.t("trial.status.active",
						trialRemainingText(status),
						java.text.DateFormat.getDateTimeInstance(
								java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, I18n.locale())
								.format(new java.util.Date(status.expiresAt().toEpochMilli())));
			case EXPIRED:
				return Ui.t("trial.status.ended");
			default:
				return Ui.t("license.status.notActivated");
		}
	}

	/** Une durée, pas une date : le nombre de jours restants ou la dernière journée. */
	static String trialRemainingText(final com.brirelio.pro.license.TrialStatus status) {
		// Under one full day the text names the last day rather than a count. For example, 23
		// hours left shows the last-day text, while 2 days and 5 hours shows the days count.
		if (status.remaining().compareTo(java.time.Duration.ofDays(1)) < 0) {
			return Ui.t("trial.remaining.lastDay");
		}
		return Ui.count("trial.remaining.days", status.daysRemaining());
	}

	private void enterLicenseKey() {
		// The display refreshes and the success message appears only when activation reports true.
		if (ActivationDialog.showAndActivate(SwingUtilities.getWindowAncestor(this), service, trial)) {
			refresh();
			AppDialogs.show(this, Ui.t("license.activated.title"),
					Ui.t("license.activated.message"), AppDialogs.Kind.SUCCESS);
		}
	}

	private static String statusText(final LicenseSnapshot snapshot) {
		switch (snapshot.status()) {
			case ACTIVE:
				return Ui.t("license.status.active");
			case ACTIVE_GRACE:
				return Ui.count("license.status.activeGrace", snapshot.graceDaysRemaining());
			case GRACE_EXPIRED:
				return Ui.t("license.status.verificationRequired");
			case EXPIRED:
				return Ui.t("license.status.expired");
			case INVALID:
				return Ui.t("license.status.invalid");
			case DEACTIVATED:
				return Ui.t("license.status.deactivated");
			case NOT_ACTIVATED:
			default:
				return Ui.t("license.status.notActivated");
		}
	}

	private static String formatDate(final long epochMillis) {
		// Zero or negative times mean no date was recorded.
		if (epochMillis <= 0) {
			return "—";
		}
		// Toujours la langue de l'application.
		return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, I18n.locale())
				.format(new java.util.Date(epochMillis));
	}

	private void deactivate() {
		// Désactiver libère un poste : ça doit se confirmer.
		final int confirmed = AppDialogs.confirm(this, Ui.t("license.panel.deactivate"),
				Ui.t("license.deactivate.confirm"), AppDialogs.Kind.WARNING, JOptionPane.OK_CANCEL_OPTION);
		// Cancelling or dismissing the confirmation leaves the licence and the display untouched.
		if (confirmed != JOptionPane.OK_OPTION) {
			return;
		}
		// L'appel réseau est fait hors du thread de l'interface : l'application ne doit jamais
		// se figer à cause d'une requête.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Disabling the button stops a second deactivation from starting while the request runs.
		deactivateButton.setEnabled(false);
		final Thread worker = new Thread(() -> {
			final LicenseSnapshot result = service.deactivate();
			// Swing components may only be touched on the event thread, so the result is handed
			// back there.
			SwingUtilities.invokeLater(() -> {
				setCursor(Cursor.getDefaultCursor());
				onDeactivationResult(result);
			});
		}, "license-deactivation");
		// A daemon thread does not keep the JVM alive if the application exits during the request.
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * On distingue une désactivation confirmée ou déjà effectuée d'une confirmation impossible :
	 * dans ce dernier cas, l'application ne se ferme que si l'utilisateur retire la licence.
	 */
	private void onDeactivationResult(final LicenseSnapshot result) {
		// La place a été rendue, ou elle l'était déjà.
		if (result.status() == com.brirelio.pro.license.LicenseStatus.DEACTIVATED
				|| result.status() == com.brirelio.pro.license.LicenseStatus.NOT_ACTIVATED) {
			AppDialogs.show(this, Ui.t("license.deactivated.title"),
					result.message() != null ? result.message() : Ui.t("license.deactivated.message"),
					AppDialogs.Kind.SUCCESS);
			closeApplication();
			return;
		}
		// Désactivation non confirmée : garder la licence ou la retirer localement.
		refresh();
		// Index 0 keeps the licence and index 1 removes it; the dialog preselects Keep.
		final Object[] options = { Ui.t("license.deactivation.keep"), Ui.t("license.deactivation.remove") };
		final String guidance = Ui.t("license.deactivation.notConfirmedMessage");
		final int choice = AppDialogs.showOptions(this, Ui.t("license.deactivation.notConfirmedTitle"),
				result.message() != null
						? Ui.t("license.deactivation.notConfirmedWithReason", result.message(), guidance)
						: guidance,
				AppDialogs.Kind.WARNING, options, options[0]);
		// Only an explicit Remove clears the local licence; any other result keeps it and the
		// refreshed display.
		if (choice == 1) {
			service.forceClearLocal();
			AppDialogs.show(this, Ui.t("license.removed.title"),
					Ui.t("license.removed.message"), AppDialogs.Kind.SUCCESS);
			closeApplication();
		}
	}

	private void closeApplication() {
		final java.awt.Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			// The window is disposed first; the exit action is queued so that it runs after the
			// current event finishes.
			window.dispose();
		}
		SwingUtilities.invokeLater(exitApplication);
	}
}
