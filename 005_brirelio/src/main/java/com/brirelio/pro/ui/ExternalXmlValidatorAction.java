package com.brirelio.pro.ui;

import com.brirelio.view.AppDialogs;
import com.brirelio.view.CriticalOperations;
import com.brirelio.view.IGenerator;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.main.MainFrame;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Runs the external XML validation offered by the current generator: it lets the
 * user choose an XML file, runs the validation off the EDT, and presents the
 * outcome.
 *
 * <p>A successful validation shows a confirmation; an invalid document shows the
 * errors together with the report actions from {@link ReportPreviewActions} in the
 * same dialog. Result text for valid and invalid documents comes from
 * {@link ExternalXmlValidationResultPanel}. When the generator does not support
 * external validation, a warning is shown instead.
 */
public final class ExternalXmlValidatorAction {

    private final MainFrame owner;
    /** Remembers the last directory used by this tool. */
    private final XmlToolDirectoryPreferences directoryPrefs = new XmlToolDirectoryPreferences(
            XmlToolDirectoryPreferences.Tool.EXTERNAL_XML_VALIDATOR);

    public ExternalXmlValidatorAction(MainFrame owner) {
        this.owner = owner;
    }

    /** Localized label for menu wiring. */
    public static String label() { return Ui.t("validation.external.label"); }

    private static String dialogTitle() { return Ui.t("validation.external.dialogTitle"); }

    /** Opens the file chooser and validates the selected XML, off the EDT. */
    public void trigger() {
        IGenerator generator = owner.getGenerator();
        // Generators without the external-validation capability get a warning, and no file chooser
        // is opened.
        if (!(generator instanceof ExternalXmlValidationRunner)) {
            AppDialogs.show(parent(), dialogTitle(), Ui.t("validation.external.unavailable"),
                    AppDialogs.Kind.WARNING);
            return;
        }
        ExternalXmlValidationRunner runner = (ExternalXmlValidationRunner) generator;

        JFileChooser chooser = new JFileChooser(directoryPrefs.lastDirectory());
        chooser.setDialogTitle(dialogTitle());
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("xmlTools.fileFilter.xml"), "xml"));
        if (chooser.showOpenDialog(parent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The directory is remembered as soon as a file is picked, so it is kept even when
        // validation later fails.
        directoryPrefs.rememberSelectedFile(chooser.getSelectedFile());
        final String xmlPath = chooser.getSelectedFile().getAbsolutePath();
        // The temporary report path is chosen on the EDT before validating.
        final String reportPath = temporaryReportPath();

        // Every started() is matched by finished() in done(), which SwingWorker always runs on the
        // EDT, whether doInBackground returned or threw.
        CriticalOperations.started();
        new SwingWorker<ExternalXmlValidationOutcome, Void>() {
            @Override
            protected ExternalXmlValidationOutcome doInBackground() {
                return runner.validateExternalXml(xmlPath, reportPath);
            }

            @Override
            protected void done() {
                CriticalOperations.finished();
                ExternalXmlValidationOutcome outcome;
                try {
                    // get() rethrows a failure, interruption or cancellation of the background
                    // work; each becomes a FAILED outcome with the generic failure text.
                    outcome = get();
                } catch (Exception ex) {
                    outcome = ExternalXmlValidationOutcome.of(
                            ExternalXmlValidationOutcome.Result.FAILED,
                            Ui.t("validation.external.failed"));
                }
                present(outcome);
            }
        }.execute();
    }

    /** Shows one dialog for the outcome, chosen by its result. */
    private void present(ExternalXmlValidationOutcome outcome) {
        // A runner that returns no outcome gets the same generic failure error.
        if (outcome == null) {
            AppDialogs.show(parent(), dialogTitle(), Ui.t("validation.external.failed"),
                    AppDialogs.Kind.ERROR);
            return;
        }
        switch (outcome.getResult()) {
            case VALID:
                AppDialogs.show(parent(), dialogTitle(),
                        ExternalXmlValidationResultPanel.messageFor(outcome), AppDialogs.Kind.SUCCESS);
                break;
            case INVALID:
                presentInvalid(outcome);
                break;
            case UNSUPPORTED_NAMESPACE:
                AppDialogs.show(parent(), dialogTitle(), outcome.getMessage(), AppDialogs.Kind.WARNING);
                break;
            // Any other result, FAILED included, shows the outcome's own message as an error.
            default:
                AppDialogs.show(parent(), dialogTitle(), outcome.getMessage(), AppDialogs.Kind.ERROR);
                break;
        }
    }

    /**
     * The invalid outcome always uses the error styling. When a report exists, it is
     * reviewable and exportable from the same dialog as the errors; otherwise only the
     * outcome's message is shown, asking the user to correct the errors.
     */
    private void presentInvalid(ExternalXmlValidationOutcome outcome) {
        // Without an HTML report there is nothing to preview or export, so only the message is
        // shown.
        if (outcome.getHtmlReportPath() == null) {
            String warning = Ui.t("validation.external.correctErrors", outcome.getMessage());
            AppDialogs.show(parent(), dialogTitle(), warning, AppDialogs.Kind.ERROR);
            return;
        }
        Object message = ExternalXmlValidationResultPanel.messageFor(outcome);
        List<String> labels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        String suggested = ReportPreviewActions.suggestedName(outcome.getFileName(), "validation-report");
        ReportPreviewActions.append(labels, actions, parent(), dialogTitle(),
                outcome.getHtmlReportPath(), suggested, directoryPrefs);
        ProResultDialog.show(parent(), dialogTitle(), message, AppDialogs.Kind.ERROR,
                labels.toArray(new String[0]), actions.toArray(new Runnable[0]));
    }

    /** A temporary path for the validation report. */
    private static String temporaryReportPath() {
        // This prefix differs from the "sepa-validation-report-" prefix used for generation
        // reports, so the two kinds of temporary file stay apart.
        return ReportPreviewActions.temporaryReportPath("sepa-xml-validation-");
    }

    /** The dialog parent: the owning main frame. */
    private Component parent() { return owner; }
}
