/*
 * Modal dialog that collects an activation key and a device name, activates them on a background
 * thread, and tells the caller whether a key was accepted. Both static entry points build the
 * dialog, block in setVisible until it is disposed, then read the activated flag. The worker
 * thread calls the licence service and, on success, records a paid activation on the trial when
 * one was given. It then returns to the Event Dispatch Thread to either set activated and dispose
 * or show the error. Closing the window, Escape and the dismissal button all dispose without
 * setting activated, so the caller gets false.
 */
package com.brirelio.pro.license.ui;

import com.brirelio.pro.license.LicenseService;
import com.brirelio.pro.license.LicenseSnapshot;
import com.brirelio.pro.license.TrialService;
import com.brirelio.view.ExternalLinks;
import com.brirelio.view.i18n.Ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/** Modal dialog for entering the store's activation key. */
public final class ActivationDialog extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(ActivationDialog.class.getName());

    private final LicenseService service;
    private final TrialService trial;
    private final JTextField keyField = new JTextField();
    private final JTextField deviceField = new JTextField();
    private final JLabel errorLabel = new JLabel();
    private final JButton activateButton = new JButton(Ui.t("license.activation.activate"));
    /**
     * Its label depends on the entry point, so it is created in the constructor rather than with
     * the other fields.
     */
    private final JButton cancelButton;
    /**
     * Set only on the Event Dispatch Thread just before dispose, and read by the entry points
     * after the modal setVisible has returned.
     */
    private boolean activated;

    /**
     * Shows the dialog without a trial; its dismissal button is labelled as a quit.
     *
     * @return true only when a key was accepted.
     */
    public static boolean showAndActivate(final Window owner, final LicenseService service) {
        // A null trial makes recordPaidActivation a no-op for activations made from this entry
        // point.
        final ActivationDialog dialog = new ActivationDialog(owner, service, null, Ui.t("license.choice.quit"));
        dialog.setVisible(true); // modal; returns once disposed
        return dialog.activated;
    }

    /**
     * Shows the dialog with a trial to record the activation in; its dismissal button is labelled as a cancellation.
     *
     * @return true only when a key was accepted.
     */
    public static boolean showAndActivate(final Window owner, final LicenseService service,
                                          final TrialService trial) {
        final ActivationDialog dialog = new ActivationDialog(owner, service, trial, Ui.t("common.cancel"));
        dialog.setVisible(true);
        return dialog.activated;
    }

    private ActivationDialog(final Window owner, final LicenseService service, final TrialService trial,
                             final String cancelLabel) {
        super(owner, Ui.t("license.activation.dialogTitle"), ModalityType.APPLICATION_MODAL);
        this.service = service;
        this.trial = trial;
        cancelButton = new JButton(cancelLabel);
        // Closing the window ends the modal wait the same way the dismissal button does, leaving
        // activated false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The row specification has nine slots, one for each component added below in the same
        // order. Adding, removing or reordering components shifts which gap applies where.
        final JPanel content = new JPanel(new MigLayout(
                "insets 20, fillx, wrap 1, gapy 6", "[grow,fill]", "[]2[]12[]2[]2[]10[]2[]8[]6[]"));

        final JLabel title = new JLabel(Ui.t("license.activation.title"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        final JLabel subtitle = new JLabel(Ui.t("license.activation.subtitle"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        final JLabel keyLabel = new JLabel(Ui.t("license.activation.keyLabel"));
        keyField.putClientProperty("JTextField.placeholderText", "sk_…");
        final JLabel deviceLabel = new JLabel(Ui.t("license.activation.deviceLabel"));
        // Prefilled from the host or user name; an emptied field falls back to the same default at
        // activation time.
        deviceField.setText(defaultDeviceName());
        final JLabel deviceHint = new JLabel(Ui.t("license.activation.deviceHint"));
        deviceHint.setForeground(UIManager.getColor("Label.disabledForeground"));
        deviceHint.setFont(deviceHint.getFont().deriveFont(deviceHint.getFont().getSize2D() - 1f));

        errorLabel.setForeground(UIManager.getColor("App.errorColor"));
        // Hidden until showError; the "hidemode 3" constraint below makes the hidden label take no
        // space.
        errorLabel.setVisible(false);

        content.add(title);
        content.add(subtitle);
        content.add(keyLabel);
        content.add(keyField, "growx");
        content.add(ExternalLinks.link(Ui.t("license.activation.findKeyLink"),
                "https://customers.freemius.com/"), "growx 0");
        content.add(deviceLabel);
        content.add(deviceField, "growx");
        content.add(deviceHint);
        content.add(errorLabel, "growx, hidemode 3");
        content.add(createButtonsRow(), "growx");

        setContentPane(content);
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Enter in either field triggers activation.
        getRootPane().setDefaultButton(activateButton);

        pack();
        final Dimension packed = getSize();
        // Example: a packed width of 380 becomes 460, and 520 stays 520; the packed height is
        // kept. showError re-applies the same minimum after repacking.
        final int width = Math.max(packed.width, 460);
        setMinimumSize(new Dimension(width, packed.height));
        setSize(width, packed.height);
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    private JComponent createButtonsRow() {
        final JPanel row = new JPanel(new MigLayout("insets 8 0 0 0", "[][grow][][]", "[]"));
        row.setOpaque(false);

        final JButton buyLink = new JButton(Ui.t("license.activation.buyLink"));
        buyLink.putClientProperty("JButton.buttonType", "borderless");
        buyLink.setFocusable(false);
        buyLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        buyLink.setForeground(UIManager.getColor("Component.accentColor"));
        buyLink.addActionListener(e -> PurchaseLink.open(this));

        cancelButton.addActionListener(e -> dispose());
        activateButton.addActionListener(e -> activateAsync());

        row.add(buyLink);
        row.add(new JLabel(), "growx, pushx");
        row.add(cancelButton, "gapright 8");
        row.add(activateButton);
        return row;
    }

    /** The activation call may do a network round-trip: never block the Event Dispatch Thread on it. */
    private void activateAsync() {
        // The key is trimmed and must not be empty; a blank device name is replaced by
        // defaultDeviceName.
        final String key = keyField.getText() == null ? "" : keyField.getText().trim();
        final String device = deviceField.getText() != null && !deviceField.getText().trim().isEmpty()
                ? deviceField.getText().trim() : defaultDeviceName();
        if (key.isEmpty()) {
            showError(Ui.t("license.activation.keyRequired"));
            return;
        }
        // Controls are disabled before the worker starts, so a second click or Enter cannot launch
        // another activation.
        setBusy(true);
        final Thread worker = new Thread(() -> {
            // Runs off the Event Dispatch Thread; recordPaidActivation also runs on this worker
            // thread, before the UI is updated.
            final LicenseSnapshot result = service.activate(key, device);
            if (result.allowsUse()) {
                recordPaidActivation();
            }
            // Swing state is only touched back on the Event Dispatch Thread.
            SwingUtilities.invokeLater(() -> {
                setBusy(false);
                if (result.allowsUse()) {
                    activated = true;
                    dispose();
                } else {
                    // A result without a message falls back to the generic failure text.
                    showError(result.message() != null ? result.message() : Ui.t("license.activation.failed"));
                }
            });
        }, "license-activation");
        // Daemon, so a network call still in progress does not keep the JVM alive after the
        // application exits.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Records the activation with the trial, when there is one. Best-effort: a failure is logged and does not undo
     * the activation.
     */
    private void recordPaidActivation() {
        if (trial == null) {
            return;
        }
        try {
            trial.recordPaidActivation();
        } catch (final RuntimeException failure) {
            // Only the exception's class name is logged, not its message.
            LOGGER.log(Level.WARNING, "Paid activation could not be recorded for the trial ({0})",
                    failure.getClass().getSimpleName());
        }
    }

    private void setBusy(final boolean busy) {
        activateButton.setEnabled(!busy);
        cancelButton.setEnabled(!busy);
        keyField.setEnabled(!busy);
        deviceField.setEnabled(!busy);
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
        // The previous error is hidden when a new attempt starts; clearing busy does not bring it
        // back.
        if (busy) {
            errorLabel.setVisible(false);
        }
    }

    private void showError(final String message) {
        // The html wrapping lets a long message wrap across lines inside the label.
        errorLabel.setText("<html>" + message + "</html>");
        errorLabel.setVisible(true);
        pack();
        setSize(Math.max(getWidth(), 460), getHeight());
    }

    private static String defaultDeviceName() {
        try {
            // Any failure of the host lookup falls through to the user name. Example: user "ana"
            // gives "ana's computer", and an empty user name gives "My computer".
            final String host = InetAddress.getLocalHost().getHostName();
            if (host != null && !host.trim().isEmpty()) {
                return host.trim();
            }
        } catch (final Exception ignored) {
            // fall back to the user name below
        }
        final String user = System.getProperty("user.name", "");
        return user.isEmpty() ? "My computer" : user + "'s computer";
    }
}
