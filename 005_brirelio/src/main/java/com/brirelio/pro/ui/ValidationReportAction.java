/*
 * Adds a button that builds an HTML validation report for the form's input file and shows the
 * result. The constructor creates the button and sets its first enabled state. Nothing in this
 * class listens to the form, so updateEnabled has to be called again when the input file or
 * mapping changes. A click or trigger() runs the guards on the event thread, creates a temporary
 * HTML target, copies the form values and hands them to a SwingWorker that calls the generator as
 * a ValidationReportRunner. done() passes the outcome to present, which sets the frame status and
 * shows either an error dialog or a success dialog with preview actions.
 */
package com.brirelio.pro.ui;

import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.IGenerator;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.main.AppStatus;
import com.brirelio.view.main.MainFrame;
import com.brirelio.view.main.center.FormPanel;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public final class ValidationReportAction {

    private final MainFrame owner;
    private final FormPanel form;
    private final JButton button;
    /**
     * Holds the last directory used for this report under the validation-report key; it is passed
     * to the preview actions only when a report succeeds.
     */
    private final XmlToolDirectoryPreferences directoryPrefs =
            new XmlToolDirectoryPreferences(XmlToolDirectoryPreferences.Tool.VALIDATION_REPORT);

    public ValidationReportAction(MainFrame owner, FormPanel form) {
        this.owner = owner;
        this.form = form;
        this.button = new JButton(Ui.t("validation.report.button"));
        button.putClientProperty("JButton.buttonType", "roundRect");
        button.putClientProperty("FlatLaf.style", "minimumWidth:120; minimumHeight:36;");
        button.setToolTipText(Ui.t("validation.report.tooltip"));
        button.addActionListener(e -> run());
        // Sets the first enabled state and tooltip from the form as it is when the action is
        // built.
        updateEnabled();
    }

    public JButton getButton() {
        return button;
    }

    public void trigger() {
        run();
    }

    public void updateEnabled() {
        boolean incompatible = form.isSelectedMappingIncompatible();
        // Readiness comes from two facts only: whether an input file is chosen and whether the
        // selected mapping is incompatible.
        boolean ready = FormPanel.validationReportReady(form.hasInputFile(), incompatible);
        button.setEnabled(ready);
        if (ready) {
            // The default tooltip is set again so that a reason shown while the button was blocked
            // does not stay once it is ready; when blocked, an incompatible mapping is explained
            // before a missing file.
            button.setToolTipText(Ui.t("validation.report.tooltip"));
        } else {
            // Explain why validation is blocked.
            button.setToolTipText(incompatible
                    ? FormPanel.mappingIncompatibleReason()
                    : Ui.t("validation.report.selectFileFirst"));
        }
    }

    /**
     * The guards run in order and each stops with its own dialog: no input file, then a generator
     * that is not a ValidationReportRunner, then failure to create the temporary file.
     */
    private void run() {
        if (!form.hasInputFile()) {
            AppDialogs.show(parentWindow(),
                    Ui.t("validation.report.title"),
                    Ui.t("validation.report.noInput"),
                    AppDialogs.Kind.INFO);
            return;
        }
        IGenerator generator = owner.getGenerator();
        if (!(generator instanceof ValidationReportRunner)) {
            AppDialogs.show(parentWindow(),
                    Ui.t("validation.report.title"),
                    Ui.t("validation.report.unavailable"),
                    AppDialogs.Kind.WARNING);
            return;
        }
        ValidationReportRunner runner = (ValidationReportRunner) generator;
        // The target file is created before the worker starts, so an I/O failure is reported at
        // once and no worker is started; null means creation failed.
        File htmlTarget = createTemporaryReportFile();
        if (htmlTarget == null) {
            AppDialogs.show(parentWindow(),
                    Ui.t("validation.report.title"),
                    Ui.t("validation.report.tempFailed"),
                    AppDialogs.Kind.ERROR);
            return;
        }

        // Snapshot user inputs on the EDT before offloading to the worker.
        String inputPath = form.getInputFilePath();
        String outputPath = htmlTarget.getAbsolutePath();
        java.time.LocalDate date = form.getExecutionDate();
        PainVersion version = form.getSelectedPainVersion();
        boolean directDebit = form.isDirectDebitSelected();
        DirectDebitScheme scheme = form.getSelectedDirectDebitScheme();
        ImportMapping mapping = form.getSelectedMapping();
        String activeProfileName = form.getActiveProfileName();

        // The button stays disabled while the worker runs and is enabled again only in done().
        owner.setStatus(AppStatus.REPORTING);
        button.setEnabled(false);
        new SwingWorker<ValidationReportOutcome, Void>() {
            @Override
            protected ValidationReportOutcome doInBackground() {
                // The direct debit branch passes the scheme and ignores the PAIN version, and the
                // other branch does the reverse; both use the six-argument runner methods.
                return directDebit
                        ? runner.exportDirectDebitValidationReport(inputPath, outputPath, date, scheme,
                                mapping, activeProfileName)
                        : runner.exportValidationReport(inputPath, outputPath, date, version,
                                mapping, activeProfileName);
            }

            @Override
            protected void done() {
                // done() runs on the event thread, so the button and dialogs can be touched here;
                // the button is enabled again whatever the outcome.
                button.setEnabled(true);
                ValidationReportOutcome outcome;
                // get() rethrows anything thrown in doInBackground, wrapped in ExecutionException,
                // or an interruption; each becomes a generic failure outcome, so present always
                // shows a dialog.
                try {
                    outcome = get();
                } catch (Exception ex) {
                    outcome = ValidationReportOutcome.failure(Ui.t("validation.report.failed"));
                }
                present(outcome);
            }
        }.execute();
    }

    private static File createTemporaryReportFile() {
        try {
            // deleteOnExit means the temporary HTML file only lasts until the JVM exits normally.
            File file = Files.createTempFile("sepa-validation-report-", ".html").toFile();
            file.deleteOnExit();
            return file;
        } catch (IOException ex) {
            return null;
        }
    }

    private void present(ValidationReportOutcome outcome) {
        // A null outcome from the runner is treated as a failure and gets the generic message,
        // because there is no runner message to show.
        if (outcome == null) {
            owner.setStatus(AppStatus.REPORT_FAILED);
            AppDialogs.show(parentWindow(),
                    Ui.t("validation.report.title"),
                    Ui.t("validation.report.failed"),
                    AppDialogs.Kind.ERROR);
            owner.refreshStatus();
            return;
        }
        // A failed outcome shows the runner's own message under the failure title; every branch
        // ends with refreshStatus after its dialog.
        if (!outcome.isSuccess()) {
            owner.setStatus(AppStatus.REPORT_FAILED);
            AppDialogs.show(parentWindow(),
                    Ui.t("validation.report.failedTitle"),
                    outcome.getMessage(),
                    AppDialogs.Kind.ERROR);
            owner.refreshStatus();
            return;
        }
        owner.setStatus(AppStatus.REPORT_EXPORTED);
        // Button labels and their actions are built as two parallel lists by ReportPreviewActions
        // and passed to the dialog as matching arrays.
        java.util.List<String> labels = new java.util.ArrayList<String>();
        java.util.List<Runnable> actions = new java.util.ArrayList<Runnable>();
        String suggested = ReportPreviewActions.suggestedName(inputFileName(), "validation-report");
        ReportPreviewActions.append(labels, actions, parentWindow(),
                Ui.t("validation.report.title"), outcome.getHtmlPath(), suggested, directoryPrefs);
        ProResultDialog.show(parentWindow(),
                Ui.t("validation.report.title"),
                validationReportMessage(outcome),
                AppDialogs.Kind.SUCCESS,
                labels.toArray(new String[0]),
                actions.toArray(new Runnable[0]));
        owner.refreshStatus();
    }

    private static String validationReportMessage(ValidationReportOutcome outcome) {
        String status = outcome.getStatusLabel();
        // A blank status label falls back to the plain message; for example "  " trims to empty,
        // so "validation.report.ready" is used.
        if (status != null && !status.trim().isEmpty()) {
            return Ui.t("validation.report.readyWithStatus", status);
        }
        return Ui.t("validation.report.ready");
    }

    private String inputFileName() {
        String path = form.getInputFilePath();
        if (path == null) {
            return null;
        }
        // Only the last path part is kept, for example /data/pay.csv gives pay.csv; with no path
        // the result is null.
        return new File(path).getName();
    }

    private Component parentWindow() {
        java.awt.Window w = SwingUtilities.getWindowAncestor(button);
        // Dialogs are parented to the window holding the button, or to the main frame when the
        // button is not in a shown window.
        return w != null ? w : owner;
    }
}
