/*
 * Offers an HTML report held in a temporary file through two actions: opening it with the desktop,
 * or saving a copy where the user chooses. temporaryReportPath creates the file, and append adds
 * matching labels and runnables to two parallel lists at the same positions. openPreview and
 * saveAs run later, and each re-checks that the file still exists, showing a warning dialog
 * instead of throwing. suggestedName and ensureHtmlExtension build file names, while
 * XmlToolDirectoryPreferences supplies the start directory and records the chosen target.
 */
package com.brirelio.pro.ui;

import com.brirelio.view.AppDialogs;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

final class ReportPreviewActions {
    private ReportPreviewActions() {
    }

    static String openLabel() {
        return Ui.t("report.action.open");
    }

    static String saveLabel() {
        return Ui.t("report.action.save");
    }

    /**
     * The returned file name starts with the prefix and ends in ".html", and it is deleted when
     * the JVM exits normally. On IOException this returns null, which append turns into no
     * actions.
     */
    static String temporaryReportPath(String prefix) {
        try {
            File file = Files.createTempFile(prefix, ".html").toFile();
            file.deleteOnExit();
            return file.getAbsolutePath();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Each label is added at the same index as its runnable, so the lists must stay aligned. A
     * null reportPath adds nothing, and otherwise exactly two entries are added.
     */
    static void append(List<String> labels, List<Runnable> actions, Component parent,
            String dialogTitle, String reportPath, String suggestedFileName, XmlToolDirectoryPreferences prefs) {
        if (reportPath == null) {
            return;
        }
        labels.add(openLabel());
        actions.add(() -> openPreview(parent, dialogTitle, reportPath));
        labels.add(saveLabel());
        actions.add(() -> saveAs(parent, dialogTitle, reportPath, suggestedFileName, prefs));
    }

    static void openPreview(Component parent, String dialogTitle, String reportPath) {
        try {
            File file = reportPath == null ? null : new File(reportPath);
            // Every unavailable case is turned into an exception so that one catch shows the same
            // warning. That catch also covers failures thrown by Desktop.open.
            if (file == null || !file.isFile() || !Desktop.isDesktopSupported()) {
                throw new UnsupportedOperationException("Report preview unavailable");
            }
            Desktop.getDesktop().open(file);
        } catch (Exception ex) {
            AppDialogs.show(parent, dialogTitle, Ui.t("report.openFailed"), AppDialogs.Kind.WARNING);
        }
    }

    /**
     * Exports the temporary preview as a persistent html file. The suggested
     * name is placed inside the remembered directory when known. A ".html"
     * extension is appended when the chosen name has neither ".html" nor
     * ".htm". An existing file is only replaced after explicit overwrite
     * confirmation.
     */
    static void saveAs(Component parent, String dialogTitle, String reportPath,
            String suggestedFileName, XmlToolDirectoryPreferences prefs) {
        File preview = reportPath == null ? null : new File(reportPath);
        if (preview == null || !preview.isFile()) {
            AppDialogs.show(parent, dialogTitle, Ui.t("report.unavailable"), AppDialogs.Kind.WARNING);
            return;
        }
        // When prefs or its last directory is null, JFileChooser opens in its default directory.
        File startDir = prefs == null ? null : prefs.lastDirectory();
        JFileChooser chooser = new JFileChooser(startDir);
        chooser.setDialogTitle(Ui.t("report.save.dialogTitle", dialogTitle));
        // The filter only narrows what the chooser lists. The extension itself is enforced
        // afterwards by ensureHtmlExtension.
        chooser.setFileFilter(new FileNameExtensionFilter(
                Ui.t("report.fileFilter.html"), "html"));
        if (suggestedFileName != null) {
            if (startDir != null) {
                chooser.setSelectedFile(new File(startDir, suggestedFileName));
            } else {
                chooser.setSelectedFile(new File(suggestedFileName));
            }
        }
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File target = ensureHtmlExtension(chooser.getSelectedFile());
        // Confirmation is asked only for an existing target. After a YES, REPLACE_EXISTING is what
        // allows the copy over that file.
        if (target.exists() && !confirmOverwrite(parent, dialogTitle, target)) {
            return;
        }
        try {
            Files.copy(preview.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The directory is remembered only after the copy succeeds, so a failed save does not
            // change the next start directory.
            if (prefs != null) {
                prefs.rememberSelectedFile(target);
            }
        } catch (IOException ex) {
            AppDialogs.show(parent, dialogTitle, Ui.t("report.saveFailed"), AppDialogs.Kind.WARNING);
        }
    }

    private static boolean confirmOverwrite(Component parent, String dialogTitle, File target) {
        int choice = AppDialogs.confirm(parent, dialogTitle,
                Ui.t("report.overwrite.confirm", target.getName()),
                AppDialogs.Kind.WARNING, JOptionPane.YES_NO_OPTION);
        return choice == JOptionPane.YES_OPTION;
    }

    /**
     * The check ignores case. For example, "report" becomes "report.html", "Summary.HTM" stays as
     * it is, and "a.txt" becomes "a.txt.html" in the same parent directory.
     */
    static File ensureHtmlExtension(File file) {
        if (file == null) {
            return null;
        }
        String lower = file.getName().toLowerCase(Locale.ROOT);
        if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return file;
        }
        return new File(file.getParentFile(), file.getName() + ".html");
    }

    /**
     * Derives a default save filename from the input file name: the name
     * without its extension, then "-", the suffix and ".html".
     */
    static String suggestedName(String fileName, String suffix) {
        // Only the last extension is dropped, and a leading dot does not count as one. For
        // example, ("payments.xml", "check") gives "payments-check.html", ("a.tar.gz", "x") gives
        // "a.tar-x.html", and ".cfg" gives ".cfg-x.html".
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        String stem = dot > 0 ? fileName.substring(0, dot) : fileName;
        return stem + "-" + suffix + ".html";
    }
}
