package com.brirelio.pro.ui;

import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.GenerationFailureDialog;
import com.brirelio.view.IGenerator;
import com.brirelio.view.SvgIcons;
import com.brirelio.view.custom.Links;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * Post-generation validation report actions for the import view.
 *
 * <p>The block carries only a link that opens the validation report, and only when
 * the generated file has warnings worth reviewing. A result without warnings shows
 * nothing, and its report is deleted immediately.
 *
 * <p>The report is produced off the EDT and kept as a temporary file; only an
 * explicit click opens it, reusing the actions from {@link ReportPreviewActions}.
 * Failure dialog content comes from {@link GenerationFailureDialog}.
 */
public final class GenerationReportActions {

    /** Presentation seam for the failure dialog (swapped in tests). */
    interface FailurePresenter {
        void present(Component parent, String title, Object content,
                     String[] secondaryLabels, Runnable[] secondaryActions);
    }

    /** Presentation seam for the warnings dialog (swapped in tests). */
    interface ReviewPresenter {
        void present(Component parent, String title, Object message, AppDialogs.Kind kind,
                     String[] secondaryLabels, Runnable[] secondaryActions);
    }

    /** Snapshot of one generation request, captured when generation launches. */
    static final class Snapshot {
        /**
         * Final fields let the worker read this snapshot off the EDT and still see the values
         * captured at launch.
         */
        final String inputPath;
        final String outputPath;
        final LocalDate date;
        final PainVersion version;
        final boolean directDebit;
        final DirectDebitScheme scheme;
        final ImportMapping mapping;
        final String activeProfileName;

        Snapshot(String inputPath, String outputPath, LocalDate date, PainVersion version,
                 boolean directDebit, DirectDebitScheme scheme, ImportMapping mapping,
                 String activeProfileName) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.date = date;
            this.version = version;
            this.directDebit = directDebit;
            this.scheme = scheme;
            this.mapping = mapping;
            this.activeProfileName = activeProfileName;
        }
    }

    private final Supplier<IGenerator> generatorSupplier;
    private final XmlToolDirectoryPreferences directoryPrefs = new XmlToolDirectoryPreferences(
            XmlToolDirectoryPreferences.Tool.VALIDATION_REPORT);

    private final JPanel panel;
    private final JLabel reviewLink;

    /**
     * The identity of this object marks the current target: workers compare their captured
     * reference with != to detect a newer prepare() or clear().
     */
    private Snapshot snapshot;
    private String reportPath;
    private int warningCount;

    /** Accepts the warning count for the current target: {@code > 0} (link shown) or {@code 0} (none). */
    private java.util.function.IntConsumer outcomeListener;

    // Overridable presentation for tests.
    FailurePresenter failurePresenter = (parent, title, content, labels, actions) ->
            ProResultDialog.show(parent, title, content, AppDialogs.Kind.ERROR, labels, actions);

    ReviewPresenter reviewPresenter = (parent, title, message, kind, labels, actions) ->
            ProResultDialog.show(parent, title, message, kind, labels, actions);

    public GenerationReportActions(Supplier<IGenerator> generatorSupplier) {
        this.generatorSupplier = generatorSupplier;

        // Warning icon and color on the review link.
        reviewLink = link(reviewLabel(1),
                SvgIcons.linkIcon("triangle-alert.svg", "App.warningColor"), "foreground: $App.warningColor;");
        reviewLink.setToolTipText(Ui.t("generation.review.tooltip"));
        reviewLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks on a disabled link do nothing.
                if (reviewLink.isEnabled()) {
                    openReviewDialog();
                }
            }
        });

        panel = new JPanel(new MigLayout("insets 0, gapx 0, hidemode 3", "[]", "[]"));
        panel.setOpaque(false);
        panel.add(reviewLink);
        panel.setVisible(false);   // hidden until a warning exists
    }

    /** View-side reaction to the target's outcome (warning count). */
    public void setOutcomeListener(java.util.function.IntConsumer listener) {
        this.outcomeListener = listener;
    }

    /** The block to place in the import grid (invisible until a warning exists). */
    public JComponent getComponent() {
        return panel;
    }

    /** Captures the request about to be generated and hides the block (new target). */
    public void prepare(String inputPath, String outputPath, LocalDate date, PainVersion version,
                        boolean directDebit, DirectDebitScheme scheme, ImportMapping mapping,
                        String activeProfileName) {
        this.snapshot = new Snapshot(inputPath, outputPath, date, version, directDebit, scheme,
                mapping, activeProfileName);
        this.reportPath = null;
        this.warningCount = 0;
        panel.setVisible(false);
    }

    /**
     * Runs after a generation succeeded: produces the report off the EDT and reveals
     * the link when warnings exist; otherwise hides the block and deletes the report.
     *
     * <p>A report completing after the snapshot changed (a new {@link #prepare target}
     * or {@link #clear}) never touches the current block; its file is deleted instead.
     */
    public void onGenerationSucceeded() {
        // The worker keeps this reference; done() compares it with the field to tell whether its
        // result still belongs to the current target.
        final Snapshot request = snapshot;
        // With nothing prepared (or after clear()), or with a generator lacking the report
        // capability, no worker starts and the block keeps its state.
        if (request == null || runner() == null) {
            return;
        }
        new SwingWorker<ValidationReportOutcome, Void>() {
            @Override
            protected ValidationReportOutcome doInBackground() {
                return produceReport(request);
            }

            @Override
            protected void done() {
                ValidationReportOutcome outcome = null;
                try {
                    outcome = get();
                } catch (Exception ignored) {
                    // No report available.
                }
                // A new prepare() always builds a new Snapshot, so even a repeat of an identical
                // request makes this completion stale.
                if (request != snapshot) {
                    // Stale completion (new target since launch): drop our artifact,
                    // leave the current block untouched.
                    if (outcome != null) {
                        deleteQuietly(outcome.getHtmlPath());
                    }
                    return;
                }
                // A failed or unsuccessful report leaves the block hidden, as prepare() left it,
                // and the listener is not notified.
                if (outcome == null) {
                    return;
                }
                if (outcome.getWarningCount() > 0) {
                    reportPath = outcome.getHtmlPath();
                    warningCount = outcome.getWarningCount();
                    reviewLink.setText(reviewLabel(warningCount));
                    panel.setVisible(true);
                    // Revalidate and repaint so the surrounding layout makes room for the newly
                    // shown link.
                    panel.revalidate();
                    panel.repaint();
                    notifyOutcome(warningCount);
                } else {
                    // No warnings: nothing worth reviewing — hide the block and delete
                    // the report.
                    deleteQuietly(outcome.getHtmlPath());
                    reportPath = null;
                    warningCount = 0;
                    panel.setVisible(false);
                    notifyOutcome(0);
                }
            }
        }.execute();
    }

    /** Passes the warning count to the view's listener, if any. */
    private void notifyOutcome(int count) {
        if (outcomeListener != null) {
            outcomeListener.accept(count);
        }
    }

    /** Hides the block and forgets the current request and report. */
    public void clear() {
        // Wiping the snapshot makes any in-flight report worker treat its result as
        // stale, so done() deletes that file and leaves the block alone.
        snapshot = null;
        reportPath = null;
        warningCount = 0;
        panel.setVisible(false);
    }

    /**
     * Opens a generation failure dialog enriched with the validation report and its
     * secondary actions, or returns {@code false} when no report can be attempted
     * so the caller falls back to the plain error dialog.
     */
    public boolean onGenerationFailed(final String message, final boolean directDebit) {
        final Snapshot request = snapshot;
        // Returning false before any worker starts lets the caller show its plain dialog right
        // away. Returning true means this class shows the dialog later, from done().
        if (request == null || runner() == null) {
            return false;
        }
        new SwingWorker<ValidationReportOutcome, Void>() {
            @Override
            protected ValidationReportOutcome doInBackground() {
                return produceReport(request);
            }

            @Override
            protected void done() {
                ValidationReportOutcome outcome = null;
                try {
                    outcome = get();
                } catch (Exception ignored) {
                    // No report available.
                }
                // The dialog is shown even when no report was produced. A null path tells the
                // content builder that no report exists.
                presentFailure(message, directDebit, request,
                        outcome == null ? null : outcome.getHtmlPath());
            }
        }.execute();
        return true;
    }

    private void presentFailure(String message, boolean directDebit, Snapshot request, String path) {
        Object content = GenerationFailureDialog.buildContent(
                GenerationFailureDialog.headlineFor(directDebit), message, path != null);
        List<String> labels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        // The failure dialog suggests a name from the input file, while the review dialog uses the
        // output file's name (suggestedReportName).
        String suggested = request.inputPath == null ? null
                : ReportPreviewActions.suggestedName(new File(request.inputPath).getName(),
                "validation-report");
        ReportPreviewActions.append(labels, actions, parentWindow(),
                GenerationFailureDialog.title(), path, suggested, directoryPrefs);
        failurePresenter.present(parentWindow(), GenerationFailureDialog.title(), content,
                labels.toArray(new String[0]), actions.toArray(new Runnable[0]));
    }

    /** Opens the existing report's actions in a warnings dialog. */
    private void openReviewDialog() {
        // A click after clear(), or before any report is cached, does nothing.
        if (reportPath == null) {
            return;
        }
        String title = Ui.t("generation.review.title");
        List<String> labels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        ReportPreviewActions.append(labels, actions, parentWindow(), title, reportPath,
                suggestedReportName(), directoryPrefs);
        reviewPresenter.present(parentWindow(), title, reviewMessage(warningCount),
                AppDialogs.Kind.WARNING, labels.toArray(new String[0]), actions.toArray(new Runnable[0]));
    }

    /**
     * Produces the validation report for the request into a temporary file. Returns
     * {@code null} when the generator does not expose the report seam, when no
     * temporary path is available, or when producing the report fails or is not
     * successful. Direct-debit requests use the direct-debit report route.
     */
    ValidationReportOutcome produceReport(Snapshot request) {
        ValidationReportRunner runner = runner();
        if (runner == null || request == null) {
            return null;
        }
        String target = ReportPreviewActions.temporaryReportPath("sepa-validation-report-");
        if (target == null) {
            return null;
        }
        ValidationReportOutcome outcome;
        try {
            outcome = request.directDebit
                    ? runner.exportDirectDebitValidationReport(request.inputPath, target,
                    request.date, request.scheme, request.mapping, request.activeProfileName)
                    : runner.exportValidationReport(request.inputPath, target, request.date,
                    request.version, request.mapping, request.activeProfileName);
        } catch (Exception ex) {
            // Any runner exception is swallowed, so callers see it exactly like a missing report.
            return null;
        }
        // A report that came back but is not successful counts as no report.
        return outcome != null && outcome.isSuccess() ? outcome : null;
    }

    /** The link label for a warning count. */
    static String reviewLabel(int warnings) {
        return Ui.count("generation.review.label", warnings);
    }

    /** The warnings-dialog summary for a count. */
    static String reviewMessage(int warnings) {
        return Ui.count("generation.review.message", warnings);
    }

    /** Best-effort removal of a temporary report. */
    private static void deleteQuietly(String path) {
        if (path == null) {
            return;
        }
        try {
            // File.delete reports most failures through its return value, which is ignored here.
            new File(path).delete();
        } catch (Exception ignored) {
            // Best effort only.
        }
    }

    /** Suggested file name for the report derived from the generated file's name. */
    String suggestedReportName() {
        return snapshot == null || snapshot.outputPath == null
                ? null
                : ReportPreviewActions.suggestedName(new File(snapshot.outputPath).getName(),
                "validation-report");
    }

    Snapshot currentSnapshot() {
        return snapshot;
    }

    String cachedReportPath() {
        return reportPath;
    }

    private ValidationReportRunner runner() {
        // A missing supplier is treated like a generator without the report capability.
        IGenerator generator = generatorSupplier == null ? null : generatorSupplier.get();
        return generator instanceof ValidationReportRunner
                ? (ValidationReportRunner) generator
                : null;
    }

    private Component parentWindow() {
        Window w = SwingUtilities.getWindowAncestor(panel);
        // Until the panel sits in a window, the panel itself parents the dialogs.
        return w != null ? w : panel;
    }

    private static JLabel link(String text, Icon icon, String foreground) {
        JLabel label = new JLabel(text);
        if (icon != null) {
            label.setIcon(icon);
            // The 6 px icon gap applies only when an icon is given.
            label.setIconTextGap(6);
        }
        label.putClientProperty("FlatLaf.style", foreground);
        Links.asLink(label);
        return label;
    }
}
