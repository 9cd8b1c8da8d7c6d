/*
 * Runs a restore from a chosen backup file as a chain of modal steps on the event thread. The slow
 * verify and restore calls run on SwingWorkers behind a progress dialog. run keeps asking for the
 * password until verification works or the user stops, and each attempt's password array is zeroed
 * in a finally block. replace then releases the host workspace, pauses backups, clears the active
 * profiles and restores. On success the application exits; when the restore fails or is declined,
 * the workspace is reopened through RestoreHost.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.BackupAuthenticationException;
import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.pro.collections.backup.CurrentBusinessData;
import com.brirelio.pro.collections.backup.RestoreService;
import com.brirelio.pro.collections.backup.VerifiedBackup;
import com.brirelio.pro.collections.store.WorkspaceLockedException;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.active.ActiveProfilePreferences;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * The UI workflow of a restore: choose file → password → verify and preview
 * (on a {@link SwingWorker}) → decision → pause the backups and restore on a
 * worker → report the result and exit the application.
 */
final class RestoreFlow {

    /**
     * Longest wait, in milliseconds (30 s), for a running backup to pause. If pausing fails in
     * that time, the restore aborts with an IOException.
     */
    private static final long BACKUP_WAIT_MILLIS = 30000L;

    private final Window owner;
    private final BackupService backup;
    private final RestoreHost host;
    private final RestoreService restore = RestoreService.current();

    private RestoreFlow(Window owner, BackupService backup, RestoreHost host) {
        this.owner = owner;
        this.backup = backup;
        this.host = host;
    }

    static void start(Window owner, BackupService backup, RestoreHost host) {
        new RestoreFlow(owner, backup, host).run();
    }

    private void run() {
        Path file = chooseFile();
        if (file == null) {
            return;
        }
        // Null on the first prompt. After a wrong password it carries the message that the next
        // prompt shows.
        String problem = null;
        while (true) {
            char[] password = BackupPasswordDialog.askExisting(owner, problem);
            if (password == null) {
                return; // cancelled
            }
            try {
                Object[] inspected;
                try {
                    // Verification and the snapshot of current data run together on one worker.
                    // They come back in an Object[] read by position: index 0 is the
                    // VerifiedBackup, index 1 the CurrentBusinessData. Changing the order breaks
                    // the casts below.
                    inspected = withProgress(Ui.t("restore.progress.verifying"),
                            () -> new Object[] {restore.inspect(file, password),
                                    restore.describeCurrent()});
                } catch (BackupAuthenticationException e) {
                    problem = Ui.t("restore.wrongPassword");
                    // The finally block runs before continue, so the rejected password is zeroed
                    // before the next prompt.
                    continue;
                } catch (Exception e) {
                    AppDialogs.show(owner, title(),
                            Ui.t("restore.cannotRestore", message(e)), AppDialogs.Kind.ERROR);
                    return;
                }
                VerifiedBackup verified = (VerifiedBackup) inspected[0];
                CurrentBusinessData current = (CurrentBusinessData) inspected[1];

                RestorePreviewDialog.Decision decision =
                        RestorePreviewDialog.ask(owner, verified, current);
                if (decision == RestorePreviewDialog.Decision.CANCEL) {
                    return;
                }
                boolean unprotected = decision == RestorePreviewDialog.Decision.RESTORE_UNPROTECTED;
                // replace blocks until the restore ends, so the password is zeroed only after the
                // restore has used it.
                replace(verified, password, unprotected);
                return;
            } finally {
                Arrays.fill(password, '\0');
            }
        }
    }

    private Path chooseFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Ui.t("restore.chooser.title"));
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("restore.chooser.filter", ".sepabackup"),
                ".sepabackup".substring(1)));
        // Start where the backups live, when we know it.
        Path destination = backup == null ? null : backup.status().getDestination();
        if (destination != null && Files.isDirectory(destination)) {
            chooser.setCurrentDirectory(destination.toFile());
        }
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION
                || chooser.getSelectedFile() == null) {
            return null;
        }
        File selected = chooser.getSelectedFile();
        // Rejects a typed name that does not point to an existing regular file.
        if (!selected.isFile()) {
            AppDialogs.show(owner, title(), Ui.t("restore.fileMissing"), AppDialogs.Kind.ERROR);
            return null;
        }
        return selected.toPath();
    }

    /** Releases the host, then pauses the backups and restores on a worker. If the
     *  restore reports unprotected data, asks once whether to restore it anyway.
     *  When the restore does not complete, the host reopens the workspace. */
    private void replace(VerifiedBackup verified, char[] password, boolean replaceUnprotected) {
        // The workspace is released before any restore attempt. Every path that does not reach
        // finished ends in reopenHost.
        releaseHost(host);
        boolean allowUnprotected = replaceUnprotected;
        while (true) {
            // Copied into a fresh local each pass, because the lambda can only capture an
            // effectively final value.
            boolean unprotected = allowUnprotected;
            try {
                RestoreService.RestoreResult result = withProgress(Ui.t("restore.progress.restoring"), () -> {
                    // With no backup service there is nothing to pause, and the restore goes
                    // straight on.
                    if (backup != null && !backup.pauseForRestore(BACKUP_WAIT_MILLIS)) {
                        throw new IOException(Ui.t("restore.backupStillRunning"));
                    }
                    // Both remembered active profiles, credit transfer and direct debit, are
                    // cleared on the worker before the data is replaced.
                    forgetActiveProfiles(new ActiveProfilePreferences());
                    return restore.restore(verified, password, unprotected);
                });
                finished(result);
                return;
            } catch (RestoreService.UnprotectedDataException e) {
                int answer = AppDialogs.confirm(owner, title(),
                        Ui.t("restore.unprotected.confirm", String.valueOf(e.getMessage())),
                        AppDialogs.Kind.WARNING, 0);
                // Retries at most once. In the trace, the first attempt runs with false, the user
                // answers 0 and the loop runs again with true. If that attempt also throws this
                // exception, allowUnprotected is already true and control falls through to
                // reopenHost.
                if (answer == 0 && !allowUnprotected) {
                    allowUnprotected = true;
                    continue;
                }
            } catch (WorkspaceLockedException e) {
                AppDialogs.show(owner, title(), Ui.t("restore.workspaceLocked"), AppDialogs.Kind.ERROR);
            } catch (Exception e) {
                AppDialogs.show(owner, title(), Ui.t("restore.failed", message(e)), AppDialogs.Kind.ERROR);
            }
            // Reached after any error or a declined confirmation.
            reopenHost(host);
            return;
        }
    }

    static void releaseHost(RestoreHost host) {
        if (host != null) {
            host.releaseForRestore();
        }
    }

    static void reopenHost(RestoreHost host) {
        if (host != null) {
            host.reopenAfterCancelledRestore();
        }
    }

    static void forgetActiveProfiles(ActiveProfilePreferences preferences) {
        preferences.clear(PaymentKind.CREDIT_TRANSFER);
        preferences.clear(PaymentKind.DIRECT_DEBIT);
    }

    private void finished(RestoreService.RestoreResult result) {
        StringBuilder text = new StringBuilder(Ui.t("restore.done")).append("\n\n");
        // The success message names the safety snapshot only when the result reports one.
        if (result.getSafetySnapshot() != null) {
            text.append(Ui.t("restore.done.safetyCopy", String.valueOf(result.getSafetySnapshot())))
                    .append("\n\n");
        }
        text.append(RestorePreviewText.bankWarning()).append("\n\n").append(RestorePreviewText.restart());
        AppDialogs.show(owner, title(), text.toString(), AppDialogs.Kind.SUCCESS);
        // Exits the application after the success message is dismissed. The caller never sees
        // finished return.
        System.exit(0);
    }

    /** Runs the task on a worker behind a modal, non-closable progress dialog. */
    private <T> T withProgress(String message, Callable<T> task) throws Exception {
        // The dialog is document-modal, and it opens only after the worker starts, so setVisible
        // blocks the event thread while the queue keeps running. done runs on the event thread and
        // disposes the dialog, which ends setVisible. worker.get then returns without waiting.
        JDialog dialog = new JDialog(owner, title(), Dialog.ModalityType.DOCUMENT_MODAL);
        // The close button does nothing, so the user cannot dismiss the dialog while the task
        // runs.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new MigLayout("insets 20, fillx, wrap 1", "[320:,grow,fill]"));
        panel.add(new JLabel(message));
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar, "gaptop 8");
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        SwingWorker<T, Void> worker = new SwingWorker<T, Void>() {
            @Override
            protected T doInBackground() throws Exception {
                return task.call();
            }

            @Override
            protected void done() {
                dialog.dispose();
            }
        };
        worker.execute();
        dialog.setVisible(true);
        try {
            return worker.get();
        } catch (ExecutionException e) {
            // Rethrows the task's own exception, so callers can catch
            // BackupAuthenticationException and the other restore exceptions by type. A cause that
            // is not an Exception stays wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    private static String message(Exception e) {
        String text = e.getMessage();
        // Falls back to a generic text when the exception has no message or only whitespace.
        return text != null && !text.trim().isEmpty() ? text : Ui.t("restore.unexpectedError");
    }

    private static String title() {
        return Ui.t("restore.title");
    }
}
