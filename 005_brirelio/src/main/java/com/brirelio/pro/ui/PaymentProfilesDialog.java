/*
 * Shows a fixed-size, application-modal window whose two buttons each open a ProfileManagerDialog
 * for one payment kind, credit transfer or direct debit. Each of those managers gets a new
 * ProfileManagementController bound to the ActiveProfileService passed to this dialog. The
 * constructor builds the content and binds Escape to dispose before packing, so the minimum width
 * is taken from the packed size. Escape, the Close button and Enter all dispose the window,
 * because Close is the default button.
 */
package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Small application-modal chooser for the two account profile kinds (debtors = credit
 * transfer, creditors = direct debit), each opening its own {@link ProfileManagerDialog}.
 */
public final class PaymentProfilesDialog extends JDialog {

    /**
     * Handed unchanged to every controller that openManager creates, so both kinds work against
     * the same service instance.
     */
    private final ActiveProfileService service;

    /** i18n: title text. */
    static String title() { return Ui.t("profiles.company.title"); }
    /** i18n: description text. */
    static String description() { return Ui.t("profiles.company.description"); }

    public PaymentProfilesDialog(Window owner, ActiveProfileService service) {
        super(owner, title(), Dialog.ModalityType.APPLICATION_MODAL);
        this.service = service;
        setContentPane(buildContent());
        getRootPane().registerKeyboardAction(
                e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
        // The width is at least 420 pixels, or the packed width if that is larger, and the packed
        // height is kept; for example, a packed size of 380x210 becomes a minimum of 420x210.
        setMinimumSize(new Dimension(Math.max(420, getWidth()), getHeight()));
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    private JComponent buildContent() {
        // Five rows: the title, the subtitle 4px below it, a 16px gap before the debtors button,
        // 8px before the creditors button, and 16px before the close row.
        JPanel root = new JPanel(new MigLayout(
                "insets 20, fillx, wrap 1", "[grow,fill]", "[]4[]16[]8[]16[]"));

        JLabel title = new JLabel(title());
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        // The 300px body width makes a long description wrap instead of widening the dialog.
        JLabel subtitle = new JLabel("<html><body style='width:300px'>" + description() + "</body></html>");
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        JButton debtors = new JButton(Ui.t("profiles.company.debtors"));
        debtors.addActionListener(e -> openManager(PaymentKind.CREDIT_TRANSFER));
        JButton creditors = new JButton(Ui.t("profiles.company.creditors"));
        creditors.addActionListener(e -> openManager(PaymentKind.DIRECT_DEBIT));

        JPanel buttons = new JPanel(new MigLayout("insets 0", "[grow][]8[]", "[]"));
        buttons.setOpaque(false);
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        // Enter fires Close, because no other button here is the default.
        getRootPane().setDefaultButton(close);
        buttons.add(new JLabel(), "growx"); // spacer pushing the close button right
        buttons.add(close);

        root.add(title);
        root.add(subtitle);
        root.add(debtors, "growx");
        root.add(creditors, "growx");
        root.add(buttons, "growx");
        return root;
    }

    private void openManager(PaymentKind kind) {
        // A new controller is built on every click and bound to the chosen kind; this dialog is
        // the owner of the manager.
        ProfileManagerDialog manager = new ProfileManagerDialog(
                this, new ProfileManagementController(kind, service));
        manager.setVisible(true);
    }
}
