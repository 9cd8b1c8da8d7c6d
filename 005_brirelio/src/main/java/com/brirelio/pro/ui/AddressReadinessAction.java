/*
 * Runs an address readiness analysis on an XML file the user picks, and shows the result. trigger
 * first checks that the main frame's generator implements AddressReadinessRunner. It then opens a
 * file chooser in the remembered directory and runs the analysis on a SwingWorker background
 * thread, which writes the report to a temporary path. CriticalOperations.started is called just
 * before the worker starts and finished first in done, so the two stay paired whether the analysis
 * returns or throws. done maps the outcome to a summary, and present shows either a plain dialog
 * or one with report preview actions.
 */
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

/** Orchestrates Address Readiness Analysis under the shared critical-operation lifecycle. */
public final class AddressReadinessAction {
    private final MainFrame owner;
    private final XmlToolDirectoryPreferences directoryPrefs =
            new XmlToolDirectoryPreferences(XmlToolDirectoryPreferences.Tool.ADDRESS_READINESS);

    public AddressReadinessAction(MainFrame owner) {
        this.owner = owner;
    }

    public static String label() {
        return Ui.t("addressReadiness.label");
    }

    private static String dialogTitle() {
        return AddressReadinessSummary.title();
    }

    public void trigger() {
        IGenerator generator = owner.getGenerator();
        // If the generator lacks this capability, only a warning is shown and no file chooser
        // opens.
        if (!(generator instanceof AddressReadinessRunner)) {
            AppDialogs.show(parent(), dialogTitle(), Ui.t("addressReadiness.unavailable"), AppDialogs.Kind.WARNING);
            return;
        }
        AddressReadinessRunner runner = (AddressReadinessRunner) generator;
        JFileChooser chooser = new JFileChooser(directoryPrefs.lastDirectory());
        chooser.setDialogTitle(dialogTitle());
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("xmlTools.fileFilter.xml"), "xml"));
        if (chooser.showOpenDialog(parent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The directory is remembered before the analysis runs, so it is kept even if the analysis
        // fails.
        directoryPrefs.rememberSelectedFile(chooser.getSelectedFile());
        String xmlPath = chooser.getSelectedFile().getAbsolutePath();
        String reportPath = temporaryReportPath();
        CriticalOperations.started();
        new SwingWorker<AddressReadinessOutcome, Void>() {
            @Override
            protected AddressReadinessOutcome doInBackground() {
                return runner.analyzeAddressReadiness(xmlPath, reportPath);
            }

            @Override
            protected void done() {
                // This is called before get, so it runs on every path, including when the
                // background task threw.
                CriticalOperations.finished();
                AddressReadinessOutcome outcome;
                try {
                    outcome = get();
                } catch (Exception e) {
                    // Any exception from get becomes a generic FAILED outcome instead of
                    // propagating on the event thread, including one thrown by the runner or an
                    // interruption.
                    outcome = AddressReadinessOutcome.failure(AddressReadinessOutcome.Result.FAILED, Ui.t("addressReadiness.failed"));
                }
                present(outcome, AddressReadinessSummary.of(outcome));
            }
        }.execute();
    }

    private void present(AddressReadinessOutcome outcome, AddressReadinessSummary summary) {
        Object message = AddressReadinessSummaryPanel.messageFor(outcome, summary);
        // Without an openable report there is nothing to preview, so a plain dialog with the
        // summary's kind is enough.
        if (!summary.canOpenReport()) {
            AppDialogs.show(parent(), dialogTitle(), message, summary.getKind());
            return;
        }
        List<String> labels = new ArrayList<String>();
        List<Runnable> actions = new ArrayList<Runnable>();
        String suggested = ReportPreviewActions.suggestedName(outcome.getSourceFileName(), "address-readiness-report");
        // The two lists are passed to ProResultDialog as arrays in the order they were filled.
        ReportPreviewActions.append(labels, actions, parent(), dialogTitle(),
                summary.getReportPath(), suggested, directoryPrefs);
        ProResultDialog.show(parent(), dialogTitle(), message, summary.getKind(),
                labels.toArray(new String[0]), actions.toArray(new Runnable[0]));
    }

    private static String temporaryReportPath() {
        return ReportPreviewActions.temporaryReportPath("sepa-address-readiness-");
    }

    private Component parent() {
        return owner;
    }
}
