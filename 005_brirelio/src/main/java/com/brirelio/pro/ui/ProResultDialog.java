package com.brirelio.pro.ui;

import com.brirelio.view.AppDialogs;
import com.brirelio.view.SvgIcons;
import com.brirelio.view.i18n.Ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Modal result dialog: a titled, buttoned {@link JDialog} with a status icon, a message and
 * optional action buttons followed by a close button. Texts are localized through
 * {@link Ui#t(String, Object...)}.
 */
final class ProResultDialog {

    /** i18n: close-button caption for result dialogs. */
    static String closeLabel() { return Ui.t("common.close"); }

    /**
     * Not instantiable; only the static entry points are used.
     */
    private ProResultDialog() { }

    /**
     * Builds, sizes and shows a result dialog centered on the owner; blocks until dismissed.
     *
     * @param parent owner component, or {@code null}
     * @param title dialog title
     * @param message message text, or a {@link Component} used verbatim
     * @param kind status-icon selector
     * @param actionLabels labels of the primary action buttons, left to right
     * @param actions actions paired index-wise with {@code actionLabels}
     */
    static void show(
            Component parent, String title, Object message,
            AppDialogs.Kind kind, String[] actionLabels, Runnable[] actions) {
        JDialog dialog = createDialog(parent, title, message, kind, actionLabels, actions);
        dialog.pack();
        // Keep a minimum width so short messages still give a legible dialog, then center it.
        dialog.setMinimumSize(new Dimension(Math.max(dialog.getWidth(), 420), dialog.getHeight()));
        dialog.setLocationRelativeTo(parent);
        // On a modal dialog this call blocks until the dialog is disposed.
        dialog.setVisible(true);
    }

    /** Builds the modal dialog without sizing or showing it. */
    static JDialog createDialog(
            Component parent, String title, Object message,
            AppDialogs.Kind kind, String[] actionLabels, Runnable[] actions) {
        // A Window parent is the owner itself, any other component resolves to its window
        // ancestor, and a null parent gives an ownerless dialog.
        Window owner = parent instanceof Window ? (Window) parent
                : (parent != null ? SwingUtilities.getWindowAncestor(parent) : null);
        JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        // The title-bar close disposes the dialog, the same as Close and Escape.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLayout(new BorderLayout());

        JPanel body = new JPanel(new BorderLayout(12, 0));
        body.setOpaque(false);
        body.setBorder(BorderFactory.createEmptyBorder(14, 14, 6, 14));
        Icon icon = iconFor(kind);
        if (icon != null) {
            JLabel iconLabel = new JLabel(icon);
            iconLabel.setVerticalAlignment(SwingConstants.TOP);
            body.add(iconLabel, BorderLayout.WEST);
        }
        Component content;
        // A Component message is added as is, with no escaping or wrapping.
        if (message instanceof Component) {
            content = (Component) message;
        } else {
            // Simple HTML-escape so ampersands and angle brackets in the text render
            // literally rather than being parsed as markup.
            content = new JLabel("<html>" + htmlEscape(String.valueOf(message)) + "</html>");
        }
        body.add(content, BorderLayout.CENTER);
        dialog.add(body, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 10));
        buttonPanel.setOpaque(false);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 14));
        JButton firstAction = null;
        // The arrays are paired by index: actions must be at least as long as actionLabels, and
        // extra actions are ignored. Action buttons do not dispose the dialog.
        for (int i = 0; i < actionLabels.length; i++) {
            final Runnable action = actions[i];
            JButton btn = new JButton(actionLabels[i]);
            btn.addActionListener(e -> action.run());
            buttonPanel.add(btn);
            // Only the first action button is remembered; it becomes the Enter default.
            if (firstAction == null) {
                firstAction = btn;
            }
        }
        JButton closeBtn = new JButton(closeLabel());
        closeBtn.addActionListener(e -> dialog.dispose());
        buttonPanel.add(closeBtn);
        // With no actions, Enter closes the dialog.
        dialog.getRootPane().setDefaultButton(firstAction != null ? firstAction : closeBtn);
        // Window-wide binding, so Escape closes the dialog whichever child has focus.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke("ESCAPE"), "close-pro-dialog");
        dialog.getRootPane().getActionMap().put("close-pro-dialog", new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) { dialog.dispose(); }
        });
        dialog.add(buttonPanel, BorderLayout.SOUTH);
        return dialog;
    }

    private static Icon iconFor(AppDialogs.Kind kind) {
        // A null kind throws NullPointerException; any kind other than the three listed gets the
        // info icon.
        return switch (kind) {
            case SUCCESS -> SvgIcons.dialogIcon("circle-check.svg", "App.successColor");
            case ERROR -> SvgIcons.dialogIcon("circle-x.svg", "App.errorColor");
            case WARNING -> SvgIcons.dialogIcon("triangle-alert.svg", "App.warningColor");
            default -> SvgIcons.dialogIcon("info.svg", "App.infoColor");
        };
    }

    /**
     * The ampersand is replaced first so the entities added later are not escaped again: "a<b"
     * becomes "a&lt;b", not "a&amp;lt;b". Newlines become <br> because HTML would collapse them.
     */
    private static String htmlEscape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br>");
    }
}
