/*
 * Builds one of three modal password prompts and hands back what was typed. Each static entry
 * point constructs the dialog, fills it through one build method, then blocks in setVisible(true)
 * until the dialog disposes itself. The result field is read afterwards and stays null after
 * Cancel, Escape or closing the window. askNew checks both entries with BackupPasswords.problem,
 * askExisting only rejects an empty entry, and unlock checks the entry against the service on a
 * SwingWorker, keeping the dialog open after a wrong password. paragraph and muted are shared
 * helpers that BackupDialog also uses for wrapped and greyed text.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.view.i18n.Ui;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * The three password questions: choosing a password (generator included),
 * entering one to open an existing archive, and unlocking during a session.
 *
 * The asking methods return the typed password as a {@code char[]} the caller must wipe.
 */
final class BackupPasswordDialog extends JDialog {

    /** Null when cancelled. */
    static char[] askNew(Window owner, String title, String intro) {
        BackupPasswordDialog dialog = new BackupPasswordDialog(owner, title);
        dialog.buildNew(intro);
        // Returns only after the dialog is disposed, because setVisible(true) on a modal dialog
        // blocks.
        dialog.setVisible(true);
        // Holds the first field's characters only when acceptNew accepted them; otherwise null.
        return dialog.result;
    }

    /** Null when cancelled. {@code problem} explains why the last one failed, when retrying. */
    static char[] askExisting(Window owner, String problem) {
        BackupPasswordDialog dialog = new BackupPasswordDialog(owner, Ui.t("backup.password.openTitle"));
        // A non-null problem is shown in red as soon as the dialog opens.
        dialog.buildExisting(problem);
        dialog.setVisible(true);
        return dialog.result;
    }

    /**
     * Prompts until the password unlocks the service or the user cancels, and
     * returns whether it did. The check runs in the background.
     */
    static boolean unlock(Window owner, BackupService service) {
        BackupPasswordDialog dialog = new BackupPasswordDialog(owner, Ui.t("backup.password.unlockTitle"));
        dialog.buildUnlock(service);
        dialog.setVisible(true);
        // result is set only after service.unlock returned true, so non-null means unlocked.
        boolean unlocked = dialog.result != null;
        if (dialog.result != null) {
            // The password has already been used by the service call, so it is wiped here instead
            // of returned.
            Arrays.fill(dialog.result, '\0');
        }
        return unlocked;
    }

    /**
     * Used by all three layouts; only buildNew adds the confirmation, generated field, copy button
     * and checkbox.
     */
    private final JPasswordField password = new JPasswordField(28);
    private final JPasswordField confirmation = new JPasswordField(28);
    private final JTextField generated = new JTextField(28);
    private final JButton copy = new JButton(Ui.t("backup.password.copy"));
    private final JCheckBox stored = new JCheckBox(Ui.t("backup.password.stored"));
    private final JLabel error = new JLabel();
    /**
     * Its text and action come from the build method.
     */
    private final JButton ok = new JButton();
    private final JButton cancel = new JButton(Ui.t("common.cancel"));

    /**
     * Set just before dispose() on success; stays null on every way of cancelling.
     */
    private char[] result;

    private BackupPasswordDialog(Window owner, String title) {
        super(owner, title, ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        error.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        error.setVisible(false);
        cancel.addActionListener(event -> dispose());
        getRootPane().registerKeyboardAction(event -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Enter triggers whichever action the build method later attaches to ok.
        getRootPane().setDefaultButton(ok);
    }

    private void buildNew(String intro) {
        // hidemode 3 makes invisible components take no space, so the generated-password row is
        // empty until Generate is clicked.
        JPanel root = new JPanel(new MigLayout("insets 16 20 16 20, wrap 2, hidemode 3", "[][grow,fill]"));
        root.add(paragraph(intro), "span 2, wmin 420, wrap 12");
        root.add(new JLabel(Ui.t("backup.password.label")));
        root.add(password);
        root.add(new JLabel(Ui.t("backup.password.confirm")));
        root.add(confirmation);

        // A generated password fills both fields; they stay editable.
        JButton generate = com.brirelio.view.custom.Links.linkButton(Ui.t("backup.password.generate"));
        generate.addActionListener(event -> fillGenerated());
        root.add(generate, "skip 1, wrap 4");

        generated.setEditable(false);
        generated.setVisible(false);
        copy.setVisible(false);
        // Copies the visible generated text to the system clipboard.
        copy.addActionListener(event -> java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new java.awt.datatransfer.StringSelection(generated.getText()), null));
        JPanel shown = new JPanel(new MigLayout("insets 0", "[grow,fill]8[]"));
        shown.setOpaque(false);
        shown.add(generated);
        shown.add(copy);
        root.add(shown, "skip 1, wrap 12");

        root.add(muted(paragraph(BackupStatusText.passwordGuidance())), "span 2, wmin 420, wrap 8");
        root.add(stored, "span 2");
        root.add(error, "span 2");
        ok.setText(Ui.t("backup.password.save"));
        // Save stays disabled until the "stored" checkbox is ticked, and is disabled again if it
        // is unticked.
        ok.setEnabled(false);
        stored.addActionListener(event -> ok.setEnabled(stored.isSelected()));
        ok.addActionListener(event -> acceptNew());
        root.add(buttons(), "span 2, growx, gaptop 12");
        finish(root);
    }

    private void buildUnlock(BackupService service) {
        JPanel root = new JPanel(new MigLayout("insets 16 20 16 20, wrap 2", "[][grow,fill]"));
        root.add(paragraph(Ui.t("backup.password.unlockIntro")), "span 2, wmin 420, wrap 12");
        root.add(new JLabel(Ui.t("backup.password.label")));
        root.add(password);
        root.add(muted(paragraph(Ui.t("backup.password.forgot"))), "span 2, wmin 420, gaptop 8");
        root.add(error, "span 2");
        ok.setText(Ui.t("backup.password.unlock"));
        cancel.setText(Ui.t("backup.password.notNow"));
        // ok does not close the dialog itself here; tryUnlock closes it only when the service
        // accepts the password.
        ok.addActionListener(event -> tryUnlock(service));
        root.add(buttons(), "span 2, growx, gaptop 12");
        finish(root);
    }

    private void buildExisting(String problem) {
        JPanel root = new JPanel(new MigLayout("insets 16 20 16 20, wrap 2, hidemode 3", "[][grow,fill]"));
        root.add(paragraph(Ui.t("backup.password.existingIntro")),
                "span 2, wmin 420, wrap 12");
        root.add(new JLabel(Ui.t("backup.password.label")));
        root.add(password);
        root.add(error, "span 2");
        if (problem != null) {
            showError(problem);
        }
        ok.setText(Ui.t("backup.password.open"));
        ok.addActionListener(event -> {
            char[] value = password.getPassword();
            // Only an empty entry is rejected here; the length and space rules apply only to new
            // passwords.
            if (value.length == 0) {
                showError(Ui.t("backup.password.required"));
                return;
            }
            // The array itself becomes the result, not a copy, so the caller owns wiping it.
            result = value;
            dispose();
        });
        root.add(buttons(), "span 2, growx, gaptop 12");
        finish(root);
    }

    private void fillGenerated() {
        char[] value = BackupPasswords.generate();
        // The same value goes into both fields, so a generated password passes the confirmation
        // check unchanged.
        password.setText(new String(value));
        confirmation.setText(new String(value));
        generated.setText(new String(value)); // a password field cannot be copied from
        // Only the local array is wiped; the text fields hold their own copies of the text.
        Arrays.fill(value, '\0');
        generated.setVisible(true);
        copy.setVisible(true);
        pack();
    }

    private void acceptNew() {
        char[] first = password.getPassword();
        char[] second = confirmation.getPassword();
        String problem = BackupPasswords.problem(first, second);
        // The confirmation is never passed on, so it is wiped at once whatever the verdict.
        Arrays.fill(second, '\0');
        if (problem != null) {
            Arrays.fill(first, '\0');
            showError(problem);
            return;
        }
        // On success the first array is handed over unwiped; askNew's caller wipes it.
        result = first;
        dispose();
    }

    private void tryUnlock(BackupService service) {
        char[] candidate = password.getPassword();
        // Controls are disabled while the check runs, so a second attempt cannot start in
        // parallel.
        ok.setEnabled(false);
        cancel.setEnabled(false);
        password.setEnabled(false);
        error.setVisible(false);
        new javax.swing.SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                // Runs on a worker thread, so a slow password check does not freeze the dialog.
                return service.unlock(candidate);
            }

            @Override
            protected void done() {
                // done() runs on the EDT, so the controls are re-enabled here whatever the
                // outcome.
                BackupPasswordDialog.this.ok.setEnabled(true);
                BackupPasswordDialog.this.cancel.setEnabled(true);
                BackupPasswordDialog.this.password.setEnabled(true);
                try {
                    if (get()) {
                        // The candidate is kept unwiped for unlock() to wipe; the early return
                        // skips the wipe below.
                        result = candidate;
                        dispose();
                        return;
                    }
                    showError(Ui.t("backup.password.wrong"));
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // String.valueOf turns a null message into the text "null" instead of
                    // throwing.
                    showError(Ui.t("backup.password.checkFailed", String.valueOf(cause.getMessage())));
                }
                Arrays.fill(candidate, '\0');
                // Selecting the text lets the next keystrokes replace the rejected entry.
                BackupPasswordDialog.this.password.selectAll();
                BackupPasswordDialog.this.password.requestFocusInWindow();
            }
        }.execute();
    }

    private void showError(String message) {
        error.setText(message);
        error.setVisible(true);
        // Repacked so the dialog grows to fit the newly shown error line.
        pack();
    }

    private JComponent buttons() {
        // The empty growing label pushes Cancel and ok to the right edge.
        JPanel row = new JPanel(new MigLayout("insets 0", "[grow][]8[]"));
        row.setOpaque(false);
        row.add(new JLabel(), "growx");
        row.add(cancel);
        row.add(ok);
        return row;
    }

    private void finish(JPanel root) {
        setContentPane(root);
        pack();
        // Resizing is off after the first pack; showError and fillGenerated repack when content
        // changes.
        setResizable(false);
        setLocationRelativeTo(getOwner());
    }

    static JLabel paragraph(String text) {
        // The fixed 400px body width makes the HTML label wrap; text such as "a<b" is shown
        // literally as "a<b" rather than parsed as a tag.
        return new JLabel("<html><body style='width: 400px'>"
                + text.replace("&", "&amp;").replace("<", "&lt;") + "</body></html>");
    }

    static JLabel muted(JLabel label) {
        // Draws the label in the theme's disabled foreground colour to mark it as secondary text.
        label.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
        return label;
    }
}
