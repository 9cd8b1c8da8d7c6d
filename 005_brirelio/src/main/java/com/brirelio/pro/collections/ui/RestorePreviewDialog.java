/*
 * Builds the modal window that previews a verified backup and returns the user's choice as a
 * Decision. The static ask method creates the dialog and blocks in setVisible until the dialog is
 * disposed, then reads the decision field. That field stays CANCEL unless the restore button's
 * listener sets it. The constructor stacks cards whose text comes from RestorePreviewText and
 * wraps them in a scroll pane. Below it sits a confirmation area whose checkboxes enable or
 * disable the restore button through updateRestore. Cancel, Escape and the window's close button
 * all just dispose, so they leave the decision at CANCEL.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.CurrentBusinessData;
import com.brirelio.pro.collections.backup.VerifiedBackup;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.time.ZoneId;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Preview of a verified backup. It separates what is replaced from what
 * remains unchanged and asks for explicit confirmation before restoring.
 */
final class RestorePreviewDialog extends JDialog {
    /**
     * Result returned by ask; RESTORE_UNPROTECTED is chosen instead of RESTORE when the
     * unprotected-data checkbox was shown, because the current data reported a protection problem.
     */
    enum Decision {
        CANCEL,
        RESTORE,
        RESTORE_UNPROTECTED
    }

    private final JCheckBox understand =
            new JCheckBox(Ui.t("restore.preview.understand"));
    private final JCheckBox unprotected =
            new JCheckBox(Ui.t("restore.preview.unprotected"));
    private final JButton restore =
            new JButton(Ui.t("restore.preview.restore"));
    /**
     * Starts as CANCEL so that every way of closing other than the restore button reports
     * cancellation.
     */
    private Decision decision = Decision.CANCEL;

    /**
     * This relies on the dialog being modal: setVisible(true) returns only after dispose, so the
     * decision read next is final.
     */
    static Decision ask(Window owner, VerifiedBackup backup,
            CurrentBusinessData current) {
        RestorePreviewDialog dialog =
                new RestorePreviewDialog(owner, backup, current);
        dialog.setVisible(true);
        return dialog.decision;
    }

    private RestorePreviewDialog(Window owner, VerifiedBackup backup,
            CurrentBusinessData current) {
        super(owner, Ui.t("restore.title"), Dialog.ModalityType.DOCUMENT_MODAL);
        // DISPOSE_ON_CLOSE makes the title-bar close end the modal wait exactly like Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel content = new JPanel(new MigLayout(
                "insets 16 20 8 20, fillx, wrap 1",
                "[grow,fill]"));
        JLabel title = new JLabel(Ui.t("restore.preview.verified"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
        title.putClientProperty("FlatLaf.style",
                "foreground: $App.successColor;");
        content.add(title);
        content.add(BackupPasswordDialog.paragraph(Ui.t(
                "restore.preview.integrity",
                RestorePreviewText.created(backup, ZoneId.systemDefault()))));
        content.add(BackupPasswordDialog.muted(
                BackupPasswordDialog.paragraph(backup.getFile().toString())),
                "gapbottom 8");

        content.add(card(Ui.t("restore.preview.inBackup"),
                RestorePreviewText.contents(backup)));
        // Current data counts as present also when its protection failed. In that case the
        // replaced card and the understand checkbox still appear, even with nothing counted.
        boolean hasData = current.hasData()
                || current.getProtectionProblem() != null;
        // With no current data and no protection problem there is nothing to replace, so the card
        // is left out.
        if (hasData) {
            content.add(card(Ui.t("restore.preview.willBeReplaced"),
                    RestorePreviewText.replaced(current, backup)));
        }
        content.add(card(Ui.t("restore.preview.staysUnchanged"),
                RestorePreviewText.unchanged(backup)));

        JPanel important = Cards.createCard(
                new MigLayout("insets 12 16 12 16, fillx, wrap 1",
                        "[grow,fill]"));
        important.add(heading(Ui.t("restore.preview.beforeContinue")));
        important.add(BackupPasswordDialog.paragraph(
                RestorePreviewText.replaceNotMerge(backup)));
        String paymentsNotice =
                RestorePreviewText.paymentsNotice(backup, current);
        // paymentsNotice returns null when the backup carries payments, so this warning appears
        // only when current payments are kept.
        if (paymentsNotice != null) {
            important.add(warning(paymentsNotice));
        }
        important.add(warning(RestorePreviewText.bankWarning()));
        JLabel safety = BackupPasswordDialog.paragraph(
                RestorePreviewText.safety(current));
        // Shows the safety text in the error colour when the current data could not be protected,
        // matching the extra checkbox in the confirmation area.
        if (current.getProtectionProblem() != null) {
            safety.putClientProperty("FlatLaf.style",
                    "foreground: $App.errorColor;");
        }
        important.add(safety);
        for (String note : backup.getWarnings()) {
            important.add(warning(note));
        }
        important.add(BackupPasswordDialog.muted(BackupPasswordDialog.paragraph(
                RestorePreviewText.restart())));
        content.add(important);

        JScrollPane scroll = new JScrollPane(content);
        scroll.setBorder(null);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        JPanel root = new JPanel(new MigLayout(
                "insets 0 0 16 0, fill, wrap 1", "[grow,fill]",
                "[grow,fill][]"));
        root.add(scroll);
        // The confirmation panel sits outside the scroll pane, so the buttons stay in view however
        // long the cards grow.
        root.add(confirmation(hasData, current.getProtectionProblem() != null),
                "gapx 20 20");
        setContentPane(root);
        // Escape disposes without touching decision, so it reports CANCEL like the Cancel button.
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();
        Dimension size = getSize();
        // Width is at least 560 and height at most 720. For example, a packed size of 480x900
        // becomes 560x720, and the scroll pane takes up the overflow before ScreenFit adjusts the
        // window to the screen.
        setSize(new Dimension(Math.max(size.width, 560),
                Math.min(size.height, 720)));
        setLocationRelativeTo(owner);
        ScreenFit.fit(this);
    }

    /**
     * hidemode 3 makes a hidden checkbox take no space. The listeners are added here, and the
     * constructor calls this method once.
     */
    private JComponent confirmation(boolean hasData, boolean unprotectedData) {
        JPanel panel = new JPanel(new MigLayout(
                "insets 8 0 0 0, fillx, wrap 1, hidemode 3",
                "[grow,fill]"));
        understand.setVisible(hasData);
        unprotected.setVisible(unprotectedData);
        understand.addActionListener(e -> updateRestore());
        unprotected.addActionListener(e -> updateRestore());
        panel.add(understand);
        panel.add(unprotected);

        JPanel row = new JPanel(new MigLayout("insets 0", "[grow][]8[]"));
        row.setOpaque(false);
        row.add(new JLabel(), "growx");
        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> dispose());
        restore.addActionListener(e -> {
            // Visibility decides the result rather than selection, because the button can only be
            // enabled when every visible checkbox is already checked.
            decision = unprotected.isVisible()
                    ? Decision.RESTORE_UNPROTECTED : Decision.RESTORE;
            dispose();
        });
        row.add(cancel);
        row.add(restore);
        panel.add(row, "gaptop 8");
        // Cancel is the default button, so pressing Enter never starts a restore.
        getRootPane().setDefaultButton(cancel);
        // Sets the starting state. With a visible, unchecked checkbox, restore begins disabled;
        // with both checkboxes hidden, it is enabled at once.
        updateRestore();
        return panel;
    }

    private void updateRestore() {
        // A checkbox blocks only while it is visible and unchecked. For example, understand
        // visible and checked with unprotected hidden gives true && true, which enables the
        // button.
        restore.setEnabled((!understand.isVisible() || understand.isSelected())
                && (!unprotected.isVisible() || unprotected.isSelected()));
    }

    /**
     * Produces a bordered card with a bold heading and one bullet-prefixed paragraph per line, in
     * list order.
     */
    private static JPanel card(String title, java.util.List<String> lines) {
        JPanel card = Cards.createCard(new MigLayout(
                "insets 12 16 12 16, fillx, wrap 1", "[grow,fill]"));
        card.add(heading(title));
        for (String line : lines) {
            card.add(BackupPasswordDialog.paragraph("• " + line));
        }
        return card;
    }

    private static JLabel heading(String text) {
        JLabel heading = new JLabel(text);
        heading.setFont(heading.getFont().deriveFont(Font.BOLD));
        return heading;
    }

    /**
     * Same paragraph as the other text, recoloured with the theme's warning colour.
     */
    private static JLabel warning(String text) {
        JLabel label = BackupPasswordDialog.paragraph(text);
        label.putClientProperty("FlatLaf.style",
                "foreground: $App.warningColor;");
        return label;
    }
}
