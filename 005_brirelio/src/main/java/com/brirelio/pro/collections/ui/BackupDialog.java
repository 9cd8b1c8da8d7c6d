/*
 * Builds a document-modal window that shows the backup service's status in three cards, with a
 * button row pinned below, and lets the user pick a folder, set or change the password, lock,
 * unlock, back up or start a restore. The constructor lays out the components once. render() then
 * reads a fresh status snapshot and rewrites every label, caption, visibility and enabled state.
 * It runs at construction, on each service notification (moved onto the EDT) and around each
 * background change. Folder and password changes go through runInBackground, whose working flag
 * disables related controls until its SwingWorker finishes, and the listener added in the
 * constructor is removed in dispose().
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.pro.collections.backup.BackupStatus;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * The window where backup is managed: where copies are written, protection,
 * the last backup, the session, and restoring.
 */
final class BackupDialog extends JDialog {

    /**
     * Source of every status snapshot and target of every action; the same instance is handed on
     * to the restore flow.
     */
    private final BackupService service;
    /**
     * Passed through unchanged to RestoreFlow.start when the user chooses to restore.
     */
    private final RestoreHost host;

    /** Busy flag for locally-started work: disables some controls, then refreshes the window. */
    private boolean working;

    /**
     * Because the dialog is modal, setVisible(true) does not return until the window is disposed.
     */
    static void show(Window owner, BackupService service, RestoreHost host) {
        new BackupDialog(owner, service, host).setVisible(true);
    }

    /**
     * The label, button and listener fields declared further down are already initialised when
     * this body runs, since Java runs field initialisers before the constructor body whatever
     * their textual position.
     */
    private BackupDialog(Window owner, BackupService service, RestoreHost host) {
        super(owner, Ui.t("backup.dialog.title"), ModalityType.DOCUMENT_MODAL);
        this.service = service;
        this.host = host;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // A single growing column; wrap 1 puts each added component on its own row.
        JPanel root = new JPanel(new MigLayout("insets 16 20 8 20, fillx, wrap 1", "[grow,fill]"));
        state.setFont(state.getFont().deriveFont(Font.BOLD, 14f));
        root.add(state);
        root.add(explanation, "gapbottom 8");

        JPanel folderCard = card(Ui.t("backup.dialog.folderCard"));
        folderCard.add(folder);
        folderCard.add(protection);
        folderCard.add(BackupPasswordDialog.muted(BackupPasswordDialog.paragraph(BackupStatusText.cloudNote())));
        chooseFolder.addActionListener(event -> chooseFolder());
        folderCard.add(chooseFolder, "growx 0, gaptop 4");
        root.add(folderCard);

        JPanel lastCard = card(Ui.t("backup.dialog.lastCard"));
        lastCard.add(lastBackup);
        lastCard.add(lastFile);
        lastCard.add(BackupPasswordDialog.muted(BackupPasswordDialog.paragraph(Ui.t("backup.dialog.verifiedNote"))));
        root.add(lastCard);

        JPanel passwordCard = card(Ui.t("backup.dialog.passwordCard"));
        passwordCard.add(session);
        passwordCard.add(BackupPasswordDialog.muted(
                BackupPasswordDialog.paragraph(BackupStatusText.passwordGuidance())));
        JPanel passwordButtons = new JPanel(new MigLayout("insets 0", "[]8[]8[]"));
        passwordButtons.setOpaque(false);
        unlock.addActionListener(event -> unlock());
        // Unlike folder and password changes, locking calls the service directly on the event
        // thread, without runInBackground or the working flag.
        lock.addActionListener(event -> service.lock());
        newPassword.addActionListener(event -> setNewPassword());
        passwordButtons.add(unlock);
        passwordButtons.add(lock);
        passwordButtons.add(newPassword);
        passwordCard.add(passwordButtons, "gaptop 4");
        root.add(passwordCard);

        // Everything scrolls, the buttons stay pinned at the bottom.
        JScrollPane scroll = new JScrollPane(root, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        // Two rows: the scroll pane takes all spare height and the button row keeps its preferred
        // size. hmin 0 lets the scroll pane shrink below its content, so a scroll bar appears
        // instead of the window growing.
        JPanel content = new JPanel(new MigLayout("insets 0 0 16 0, fill, wrap 1", "[grow,fill]", "[grow,fill][]"));
        content.add(scroll, "hmin 0");
        JComponent buttonRow = buttons();
        buttonRow.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        content.add(buttonRow);
        setContentPane(content);
        // Escape closes the window from any focused component, and it goes through dispose(), so
        // the listener is removed here too.
        getRootPane().registerKeyboardAction(event -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Registered before the first render, so a status change between the two still triggers a
        // refresh.
        service.addListener(listener);
        render();
        // The window is packed to its content first, then ScreenFit adjusts it.
        pack();
        setLocationRelativeTo(owner);
        ScreenFit.fit(this);
    }

    @Override
    public void dispose() {
        // Without this the service would keep a reference to the closed window and keep scheduling
        // renders on it.
        service.removeListener(listener);
        super.dispose();
    }

    // Renders on the EDT, whatever thread the service notifies on.
    private final BackupService.Listener listener = status -> SwingUtilities.invokeLater(this::render);

    /**
     * Headline label: bold 14 pt, and coloured per state by render().
     */
    private final JLabel state = new JLabel();
    private final JLabel explanation = BackupPasswordDialog.paragraph("");
    private final JLabel folder = new JLabel();
    private final JLabel protection = BackupPasswordDialog.paragraph("");
    private final JLabel lastBackup = new JLabel();
    private final JLabel lastFile = BackupPasswordDialog.muted(new JLabel());
    private final JLabel session = BackupPasswordDialog.paragraph("");
    private final JButton chooseFolder = new JButton();
    private final JButton unlock = new JButton(Ui.t("backup.dialog.unlock"));
    private final JButton lock = new JButton(Ui.t("backup.dialog.lock"));
    private final JButton newPassword = new JButton(Ui.t("backup.dialog.newPassword"));
    private final JButton backUpNow = new JButton(Ui.t("backup.dialog.backUpNow"));
    private final JButton restore = new JButton(Ui.t("backup.dialog.restore"));

    private JComponent buttons() {
        // Columns: restore, a growing empty spacer, back up now and close; the spacer pushes the
        // last two to the right edge.
        JPanel row = new JPanel(new MigLayout("insets 0", "[][grow][]8[]"));
        row.setOpaque(false);
        restore.setToolTipText(Ui.t("backup.dialog.restore.tooltip"));
        restore.addActionListener(event -> {
            // The owner is read before dispose(), so the restore flow is parented to the window
            // underneath rather than to this closed dialog.
            Window owner = getOwner();
            dispose();
            RestoreFlow.start(owner, service, host);
        });
        row.add(restore);
        row.add(new JLabel());
        // Starts a backup without the working flag; the button's enabled state then follows the
        // service's IN_PROGRESS state on the next render.
        backUpNow.addActionListener(event -> service.backUpNow());
        row.add(backUpNow);
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(event -> dispose());
        row.add(close);
        // Enter activates Close, not backup or restore.
        getRootPane().setDefaultButton(close);
        return row;
    }

    private static JPanel card(String title) {
        JPanel card = Cards.createCard(new MigLayout("insets 12 16 12 16, fillx, wrap 1", "[grow,fill]"));
        JLabel heading = new JLabel(title);
        heading.setFont(heading.getFont().deriveFont(Font.BOLD));
        card.add(heading);
        return card;
    }

    private void render() {
        // A fresh snapshot on every call; the status the listener receives is not used.
        BackupStatus status = service.status();
        ZoneId zone = ZoneId.systemDefault();
        // One zone and one "today" are passed to every text helper, so all relative dates in a
        // single render are computed against the same day.
        LocalDate today = LocalDate.now(zone);

        state.setText(BackupStatusText.label(status, zone, today));
        String color = BackupStatusText.colorKey(status.getState());
        // A null colour key sets the style to null, clearing any colour left over from a previous
        // state.
        state.putClientProperty("FlatLaf.style", color == null ? null : "foreground: $" + color + ";");

        String detail = BackupStatusText.explanation(status, zone, today);
        // Only a configured backup whose source is detached gets the explanation wrapped in the
        // detached message.
        if (status.isConfigured() && !status.isSourceAttached()) {
            detail = Ui.t("backup.dialog.sourceDetached", detail);
        }
        setParagraph(explanation, detail);

        boolean configured = status.isConfigured();
        Path destination = status.getDestination();
        folder.setText(destination == null ? Ui.t("backup.dialog.noFolder") : destination.toString());
        // With no folder, the protection paragraph is emptied and hidden.
        setParagraph(protection, destination == null ? "" : BackupStatusText.protection(status.getProtection()));
        protection.setVisible(destination != null);
        chooseFolder.setText(configured ? Ui.t("backup.dialog.changeFolder")
                : Ui.t("backup.dialog.setUp"));

        lastBackup.setText(status.getLastBackupAt() == null ? Ui.t("backup.dialog.noBackup")
                : BackupStatusText.when(status.getLastBackupAt(), zone, today));
        lastFile.setText(status.getLastBackupFile() == null ? " " : status.getLastBackupFile()); // keep the row's height

        setParagraph(session, !configured ? Ui.t("backup.dialog.session.notConfigured")
                : status.isUnlocked() ? Ui.t("backup.dialog.session.unlocked")
                : Ui.t("backup.dialog.session.locked"));

        // While working, the folder, new-password and backup actions are all disabled.
        chooseFolder.setEnabled(!working);
        // Unlock needs !isUnlocked and lock needs isUnlocked, so at most one of the two is ever
        // visible.
        unlock.setVisible(configured && !status.isUnlocked());
        lock.setVisible(status.isUnlocked());
        newPassword.setEnabled(configured && !working);
        // Backing up needs an unlocked session and the source attached.
        backUpNow.setEnabled(status.isUnlocked() && status.isSourceAttached() && !working
                && status.getState() != BackupStatus.State.IN_PROGRESS);
        // The window is repacked on every render because texts of different lengths change its
        // preferred size.
        pack();
        ScreenFit.fit(this);
    }

    private static void setParagraph(JLabel label, String text) {
        // "&" must be escaped before "<", or the "&lt;" just produced would become "&amp;lt;". For
        // example, "a<b&c" becomes "a&lt;b&amp;c".
        label.setText("<html><body style='width: 400px'>"
                + text.replace("&", "&amp;").replace("<", "&lt;") + "</body></html>");
    }

    // ── Operations ──

    private void chooseFolder() {
        // The chooser opens at the current folder, or at its default directory when none is set.
        BackupStatus status = service.status();
        JFileChooser chooser = new JFileChooser(
                status.getDestination() == null ? null : status.getDestination().toFile());
        chooser.setDialogTitle(Ui.t("backup.dialog.chooser.title"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        // Cancelling or closing the chooser leaves everything unchanged.
        if (chooser.showDialog(this, Ui.t("backup.dialog.chooser.approve")) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File selected = chooser.getSelectedFile();
        // An existing setup only moves the destination; the password is left as it is.
        if (status.isConfigured()) {
            runInBackground(Ui.t("backup.dialog.folderNotChanged"), () -> service.changeDestination(selected.toPath()));
            return;
        }
        // First setup: the password comes with the folder.
        char[] password = BackupPasswordDialog.askNew(this, Ui.t("backup.dialog.setPassword.title"),
                Ui.t("backup.dialog.setPassword.intro"));
        // Cancelling the password question abandons the first setup even though a folder was
        // picked.
        if (password == null) {
            return;
        }
        runInBackground(Ui.t("backup.dialog.notSetUp"), () -> {
            try {
                service.configure(selected.toPath(), password);
            } finally {
                // Wiped whether configure returns or throws, because askNew leaves wiping to its
                // caller.
                Arrays.fill(password, '\0');
            }
        });
    }

    private void unlock() {
        // The boolean it returns is not used here.
        BackupPasswordDialog.unlock(this, service); // it calls the service itself
    }

    private void setNewPassword() {
        // The warning comes first; only OK goes on, while any other answer, including closing it,
        // leaves the password alone.
        int answer = AppDialogs.confirm(this, Ui.t("backup.dialog.newPassword.title"),
                Ui.t("backup.dialog.newPassword.warning"), AppDialogs.Kind.WARNING,
                JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        char[] password = BackupPasswordDialog.askNew(this, Ui.t("backup.dialog.newPassword.title"),
                Ui.t("backup.dialog.newPassword.intro"));
        if (password == null) {
            return;
        }
        runInBackground(Ui.t("backup.dialog.passwordNotChanged"), () -> {
            try {
                service.changePassword(password);
            } finally {
                // As in chooseFolder, the new password is wiped whether changePassword succeeds or
                // throws.
                Arrays.fill(password, '\0');
            }
        });
    }

    /**
     * Runs the task off the EDT with the window marked busy; a failure is shown
     * under {@code failureTitle}, then the window is refreshed.
     */
    private void runInBackground(String failureTitle, Task task) {
        // The flag is set and rendered before the worker starts, so the controls are already
        // disabled when the task begins.
        working = true;
        render();
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Runs on a worker thread, so service calls do not block the event thread.
                task.run();
                return null;
            }

            @Override
            protected void done() {
                // done() runs on the EDT. The flag is cleared before any error dialog, so the
                // render that follows re-enables the controls.
                working = false;
                try {
                    get();
                } catch (InterruptedException | ExecutionException e) {
                    // An ExecutionException wraps the task's own exception, which carries the
                    // useful message; an InterruptedException has no cause and is shown itself.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // A null message falls back to a generic failure text.
                    AppDialogs.show(BackupDialog.this, failureTitle,
                            cause.getMessage() == null ? Ui.t("backup.dialog.changeFailed") : cause.getMessage(),
                            AppDialogs.Kind.ERROR);
                }
                // The window may have been closed while the task ran. pack() inside render() would
                // make a disposed window displayable again, so the refresh is skipped.
                if (isDisplayable()) {
                    render();
                }
            }
        }.execute();
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, which SwingWorker wraps into the
     * ExecutionException handled in done().
     */
    private interface Task {
        void run() throws Exception;
    }
}
