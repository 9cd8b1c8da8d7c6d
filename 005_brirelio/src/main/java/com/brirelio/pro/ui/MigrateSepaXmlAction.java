/*
 * Runs the SEPA XML migration from the main window. It requires the frame's generator to be a
 * MigrationRunner, asks for a source file and inspects it on the calling thread. Only when
 * migration is available does it ask for a destination and, if needed, an overwrite confirmation.
 * The migration then runs in a SwingWorker between CriticalOperations.started and finished. The
 * outcome is shown in ProResultDialog, with open-file, open-folder and report actions chosen from
 * flags on the outcome. The directory of every chosen file is remembered for the next chooser.
 */
package com.brirelio.pro.ui;

import com.brirelio.view.AppDialogs;
import com.brirelio.view.CriticalOperations;
import com.brirelio.view.IGenerator;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.main.MainFrame;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Drives the SEPA XML migration action: choose a source, run the migration off the EDT, then report
 * the structured outcome with safe actions.
 */
public final class MigrateSepaXmlAction {

    private final MainFrame owner;
    private final XmlToolDirectoryPreferences directoryPrefs =
            new XmlToolDirectoryPreferences(XmlToolDirectoryPreferences.Tool.MIGRATION);

    public MigrateSepaXmlAction(MainFrame owner) {
        this.owner = owner;
    }

    public static String label() {
        return Ui.t("migration.label");
    }

    private static String dialogTitle() {
        return Ui.t("migration.dialogTitle");
    }

    public void trigger() {
        IGenerator generator = owner.getGenerator();
        // The instanceof test also rejects a null generator, which shows the same "unavailable"
        // warning.
        if (!(generator instanceof MigrationRunner)) {
            AppDialogs.show(parent(), dialogTitle(), Ui.t("migration.unavailable"),
                    AppDialogs.Kind.WARNING);
            return;
        }
        MigrationRunner runner = (MigrationRunner) generator;

        File sourceFile = chooseSource();
        if (sourceFile == null) {
            return;
        }
        // Remembered before inspection, so the next chooser starts in this folder even when the
        // source is rejected.
        directoryPrefs.rememberSelectedFile(sourceFile);
        String sourcePath = sourceFile.getAbsolutePath();

        MigrationInspection inspection = runner.inspectSource(sourcePath);
        // A null inspection is also passed on; presentInspection turns it into an error message.
        if (inspection == null || !inspection.isMigrationAvailable()) {
            presentInspection(inspection);
            return;
        }

        File destinationFile = chooseDestination(sourceFile, inspection);
        if (destinationFile == null) {
            return;
        }
        // Computed once here and passed to the runner, so the runner is told whether the user
        // accepted replacing an existing file.
        boolean overwrite = destinationFile.exists();
        if (overwrite && !confirmOverwrite(destinationFile)) {
            return;
        }
        directoryPrefs.rememberSelectedFile(destinationFile);
        String destinationPath = destinationFile.getAbsolutePath();
        // The report goes to a temporary file whose path is fixed before the run, so later actions
        // can preview or save it.
        String reportPath = ReportPreviewActions.temporaryReportPath("sepa-migration-report-");

        // Paired with finished() in done(), which Swing runs after doInBackground returns or
        // throws, so every start is matched by a finish.
        CriticalOperations.started();
        final File destination = destinationFile;
        new SwingWorker<MigrationOutcome, Void>() {
            @Override
            protected MigrationOutcome doInBackground() {
                return runner.migrateSepaXml(sourcePath, destinationPath, overwrite, reportPath);
            }

            @Override
            protected void done() {
                CriticalOperations.finished();
                MigrationOutcome outcome;
                try {
                    // get() rethrows a failure of doInBackground, or an interruption, as an
                    // exception; either case is replaced by a FAILED outcome with generic texts
                    // before present runs.
                    outcome = get();
                } catch (Exception ex) {
                    outcome = MigrationOutcome.builder(MigrationOutcome.State.FAILED)
                            .headline(Ui.t("migration.failed.headline"))
                            .message(Ui.t("migration.failed.message"))
                            .build();
                }
                present(outcome, destination, reportPath);
            }
        }.execute();
    }

    private File chooseSource() {
        JFileChooser chooser = new JFileChooser(directoryPrefs.lastDirectory());
        chooser.setDialogTitle(Ui.t("migration.chooser.source"));
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("xmlTools.fileFilter.xml"), "xml"));
        if (chooser.showOpenDialog(parent()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    private File chooseDestination(File sourceFile, MigrationInspection inspection) {
        File startDir = directoryPrefs.lastDirectory();
        if (startDir == null) {
            startDir = sourceFile.getParentFile();
        }
        JFileChooser chooser = new JFileChooser(startDir);
        chooser.setDialogTitle(Ui.t("migration.chooser.destination"));
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("xmlTools.fileFilter.xml"), "xml"));
        String suggested = inspection.getSuggestedFileName();
        // The suggested name is put in the start folder when one is known; otherwise it is set as
        // a bare relative file name.
        if (suggested != null && startDir != null) {
            chooser.setSelectedFile(new File(startDir, suggested));
        } else if (suggested != null) {
            chooser.setSelectedFile(new File(suggested));
        }
        if (chooser.showSaveDialog(parent()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return ensureXmlExtension(chooser.getSelectedFile());
    }

    /**
     * Appends ".xml" unless the name already ends with it in any letter case; e.g. "out" becomes
     * "out.xml", "OUT.XML" is kept, and "data.txt" becomes "data.txt.xml".
     */
    private static File ensureXmlExtension(File file) {
        if (file == null) {
            return null;
        }
        if (file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".xml")) {
            return file;
        }
        return new File(file.getParentFile(), file.getName() + ".xml");
    }

    private boolean confirmOverwrite(File destination) {
        int choice = AppDialogs.confirm(parent(), dialogTitle(),
                Ui.t("migration.overwrite.confirm", destination.getName()),
                AppDialogs.Kind.WARNING, JOptionPane.YES_NO_OPTION);
        return choice == JOptionPane.YES_OPTION;
    }

    /** Shows the inspection result when no migration runs (no output produced). */
    private void presentInspection(MigrationInspection inspection) {
        if (inspection == null) {
            AppDialogs.show(parent(), dialogTitle(), Ui.t("migration.inspectFailed"),
                    AppDialogs.Kind.ERROR);
            return;
        }
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 1, gapy 4", "[grow,fill]"));
        panel.setOpaque(false);
        // An unknown source name shows as empty text in the header, and no accessible name is set.
        String fileName = inspection.getSourceFileName() != null
                ? inspection.getSourceFileName() : "";
        JPanel header = ResultTiles.header(fileName, inspection.getDetectedFormatLabel());
        if (inspection.getSourceFileName() != null) {
            header.getAccessibleContext().setAccessibleName(
                    Ui.t("migration.sourceFile", inspection.getSourceFileName()));
        }
        panel.add(header, "gapbottom 6");
        panel.add(inspectionTile(inspection));
        panel.getAccessibleContext().setAccessibleDescription(inspectionAccessible(inspection));
        ProResultDialog.show(parent(), dialogTitle(), panel, inspectionKind(inspection),
                new String[0], new Runnable[0]);
    }

    /**
     * Builds the single status tile. The detail prefers the inspection message and falls back to
     * the headline when the message is blank. ALREADY_CURRENT ignores both and uses a fixed text.
     * MIGRATION_AVAILABLE and any unlisted result show an info tile with the inspection headline.
     */
    private static JPanel inspectionTile(MigrationInspection inspection) {
        String detail = inspection.getMessage();
        if (detail == null || detail.trim().isEmpty()) {
            detail = inspection.getHeadline();
        }
        switch (inspection.getResult()) {
            case ALREADY_CURRENT:
                return ResultTiles.tile(Ui.t("migration.dimension.formatVersion"), "circle-check.svg",
                        "App.successColor", Ui.t("migration.status.alreadyCurrent"),
                        Ui.t("migration.alreadyCurrent.detail"));
            case UNSUPPORTED_PAIN_VERSION:
                return ResultTiles.tile(Ui.t("migration.dimension.sourceFormat"), "triangle-alert.svg",
                        "App.warningColor", Ui.t("migration.status.unsupported"), detail);
            case NOT_SEPA_PAIN:
                return ResultTiles.tile(Ui.t("migration.dimension.sourceFormat"), "triangle-alert.svg",
                        "App.warningColor", Ui.t("migration.status.notSepa"), detail);
            case SOURCE_INVALID:
                return ResultTiles.tile(Ui.t("migration.dimension.sourceSchema"), "triangle-alert.svg",
                        "App.warningColor", Ui.t("result.status.invalid"), detail);
            case MALFORMED:
                return ResultTiles.tile(Ui.t("migration.dimension.sourceFile"), "circle-x.svg",
                        "App.errorColor", Ui.t("migration.status.malformed"), detail);
            case UNREADABLE:
                return ResultTiles.tile(Ui.t("migration.dimension.sourceFile"), "circle-x.svg",
                        "App.errorColor", Ui.t("migration.status.unreadable"), detail);
            case MIGRATION_AVAILABLE:
            default:
                return ResultTiles.tile(Ui.t("migration.dimension.inspection"), "info.svg",
                        "App.infoColor", inspection.getHeadline(), detail);
        }
    }

    /**
     * Screen-reader text: the headline, then file and format lines when known, then the message
     * after a blank line when it is not blank.
     */
    private static String inspectionAccessible(MigrationInspection inspection) {
        StringBuilder body = new StringBuilder(inspection.getHeadline());
        if (inspection.getSourceFileName() != null) {
            body.append("\n\n").append(Ui.t("result.file", inspection.getSourceFileName()));
        }
        if (inspection.getDetectedFormatLabel() != null) {
            body.append('\n').append(Ui.t("result.format", inspection.getDetectedFormatLabel()));
        }
        if (inspection.getMessage() != null && !inspection.getMessage().trim().isEmpty()) {
            body.append("\n\n").append(inspection.getMessage());
        }
        return body.toString();
    }

    /**
     * ALREADY_CURRENT is informational, source-format and schema problems are warnings, and
     * malformed, unreadable and any other result are errors.
     */
    private static AppDialogs.Kind inspectionKind(MigrationInspection inspection) {
        switch (inspection.getResult()) {
            case ALREADY_CURRENT:
                return AppDialogs.Kind.INFO;
            case UNSUPPORTED_PAIN_VERSION:
            case NOT_SEPA_PAIN:
            case SOURCE_INVALID:
                return AppDialogs.Kind.WARNING;
            case MALFORMED:
            case UNREADABLE:
            default:
                return AppDialogs.Kind.ERROR;
        }
    }

    /**
     * Labels and runnables are collected in two parallel lists whose entries share the same index.
     * Open file and open folder are added only when the outcome allows opening the output. Report
     * actions are appended by ReportPreviewActions only when the report can be opened.
     */
    private void present(MigrationOutcome outcome, File destination, String reportPath) {
        Object message = MigrationSummaryPanel.messageFor(outcome);
        List<String> actionLabels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (outcome.canOpenOutput()) {
            actionLabels.add(Ui.t("migration.action.openFile"));
            actions.add((Runnable) () -> open(destination));
            actionLabels.add(Ui.t("migration.action.openFolder"));
            actions.add((Runnable) () -> open(destination.getParentFile()));
        }
        if (outcome.canOpenReport()) {
            String suggested = ReportPreviewActions.suggestedName(
                    destination.getName(), "migration-report");
            ReportPreviewActions.append(actionLabels, actions, parent(),
                    dialogTitle(), reportPath, suggested, directoryPrefs);
        }
        ProResultDialog.show(parent(), dialogTitle(), message, outcome.dialogKind(),
                actionLabels.toArray(new String[0]), actions.toArray(new Runnable[0]));
    }

    private void open(File file) {
        try {
            // A null file or missing Desktop support goes through the same catch, so the user sees
            // one warning for every failure to open.
            if (file == null || !Desktop.isDesktopSupported()) {
                throw new UnsupportedOperationException("Desktop not supported");
            }
            Desktop.getDesktop().open(file);
        } catch (Exception ex) {
            AppDialogs.show(parent(), dialogTitle(), Ui.t("migration.openFailed"),
                    AppDialogs.Kind.WARNING);
        }
    }

    /**
     * Every dialog of this action is parented on the main frame.
     */
    private Component parent() {
        return owner;
    }

}
