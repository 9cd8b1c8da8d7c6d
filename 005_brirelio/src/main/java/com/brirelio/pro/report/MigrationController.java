/*
 * Drives the Migration workflow for the UI through the MigrationRunner interface: inspecting a
 * source file, running the convert-and-save step, and writing an optional HTML report.
 * inspectSource asks the inspection service about the file and maps its status onto a
 * MigrationInspection, suggesting an output file name when a migration path exists. migrateSepaXml
 * runs the migration with default or overwrite options, writes the report for whatever result came
 * back, then maps the run result onto a MigrationOutcome. Exceptions from inspection or the run
 * are turned into neutral UNREADABLE or FAILED results carrying only the file name, and report
 * failures only clear the report flag.
 */
package com.brirelio.pro.report;

import com.brirelio.generator.i18n.GeneratorText;
import com.brirelio.i18n.I18n;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.MigrationSourceInspection;
import com.brirelio.pro.migration.MigrationSourceInspectionService;
import com.brirelio.pro.migration.run.MigrationOutcomeText;
import com.brirelio.pro.migration.run.MigrationPresentationState;
import com.brirelio.pro.migration.run.MigrationRunOptions;
import com.brirelio.pro.migration.run.MigrationRunResult;
import com.brirelio.pro.migration.run.MigrationRunService;
import com.brirelio.pro.readiness.AddressReadinessAnalysis;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.ui.MigrationInspection;
import com.brirelio.pro.ui.MigrationOutcome;
import com.brirelio.pro.ui.MigrationRunner;
import com.brirelio.pro.validationreport.MigrationHtmlReportWriter;
import com.brirelio.pro.validationreport.MigrationReport;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Drives the Migration workflow: source inspection, the convert-and-save run,
 * and the optional self-contained HTML report.
 *
 * <p>The run delegates to {@link MigrationRunService}; the report is written through
 * {@link MigrationHtmlReportWriter}, and the run is mapped onto a
 * {@link MigrationOutcome}.
 */
public class MigrationController implements MigrationRunner {

    /**
     * Product name printed in the report header.
     */
    private static final String PRODUCT_NAME = "SEPA Generator Pro";
    /**
     * Local wall-clock time of the report, second precision, no zone.
     */
    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Both services are created once per controller and reused across calls.
     */
    private final MigrationSourceInspectionService inspectionService =
            new MigrationSourceInspectionService();
    private final MigrationRunService runService = new MigrationRunService();

    @Override
    public MigrationInspection inspectSource(String sourceFilePath) {
        try {
            // A path string that Paths.get rejects also ends in the catch below.
            MigrationSourceInspection inspection = inspectionService.inspect(Paths.get(sourceFilePath));
            return toInspection(inspection);
        } catch (Exception e) {
            // Any exception is shown as an unreadable source, with the file name taken from the
            // raw path and no detected format.
            return MigrationInspection.unavailable(MigrationInspection.Result.UNREADABLE,
                    GeneratorText.t("migration.inspect.unreadable"),
                    GeneratorText.t("migration.inspect.failed"),
                    fileNameOf(sourceFilePath), null);
        }
    }

    @Override
    public MigrationOutcome migrateSepaXml(String sourceFilePath, String destinationFilePath,
                                           boolean overwrite, String reportFilePath) {
        MigrationRunResult result;
        try {
            // Overwrite true chooses options that may replace an existing destination file; false
            // uses the defaults.
            MigrationRunOptions options = overwrite
                    ? MigrationRunOptions.overwriteExisting()
                    : MigrationRunOptions.defaults();
            result = runService.run(Paths.get(sourceFilePath), Paths.get(destinationFilePath), options);
        } catch (Exception e) {
            // An unexpected exception still yields a neutral outcome with only the file name.
            return MigrationOutcome.builder(MigrationOutcome.State.FAILED)
                    .headline(GeneratorText.t("migration.failed.headline"))
                    .message(GeneratorText.t("migration.failed.message"))
                    .sourceFileName(fileNameOf(sourceFilePath))
                    .build();
        }

        // The report is written for any run result, including blocked or failed ones, and only its
        // success flag reaches the outcome.
        boolean reportWritten = writeReport(result, reportFilePath);
        return toOutcome(result, reportWritten);
    }

    // ---- inspection mapping -------------------------------------------------

    private static MigrationInspection toInspection(MigrationSourceInspection inspection) {
        // The file name and detected label are shared by every status branch below.
        String fileName = inspection.getFileName();
        String detected = label(inspection.getDetectedSchema());
        switch (inspection.getStatus()) {
            case MIGRATION_AVAILABLE: {
                // A missing migration path leaves the target label null, and with it the suggested
                // file name.
                MigrationPath path = inspection.getMigrationPath();
                SepaSchema target = path == null ? null : path.getTarget();
                String targetLabel = label(target);
                // The headline is filled in with the target label, which may be null.
                return MigrationInspection.available(
                        GeneratorText.t("migration.inspect.available", targetLabel),
                        inspection.getUserMessage(), fileName, detected, targetLabel,
                        suggestedFileName(fileName, targetLabel));
            }
            case ALREADY_CURRENT:
                return unavailable(inspection, MigrationInspection.Result.ALREADY_CURRENT,
                        GeneratorText.t("migration.inspect.alreadyCurrent"), detected);
            case SOURCE_INVALID:
                return unavailable(inspection, MigrationInspection.Result.SOURCE_INVALID,
                        GeneratorText.t("migration.inspect.sourceInvalid"), detected);
            case UNSUPPORTED_PAIN_VERSION:
                return unavailable(inspection, MigrationInspection.Result.UNSUPPORTED_PAIN_VERSION,
                        GeneratorText.t("migration.inspect.unsupported"), detected);
            case NOT_SEPA_PAIN:
                return unavailable(inspection, MigrationInspection.Result.NOT_SEPA_PAIN,
                        GeneratorText.t("migration.inspect.notSepa"), detected);
            case MALFORMED:
                return unavailable(inspection, MigrationInspection.Result.MALFORMED,
                        GeneratorText.t("migration.inspect.malformed"), detected);
            // UNREADABLE and any status not listed above both map to UNREADABLE.
            default:
                return unavailable(inspection, MigrationInspection.Result.UNREADABLE,
                        GeneratorText.t("migration.inspect.unreadable"), detected);
        }
    }

    /**
     * Every unavailable result carries the service's user message, the file name and the detected
     * format, but no target.
     */
    private static MigrationInspection unavailable(MigrationSourceInspection inspection,
                                                   MigrationInspection.Result result,
                                                   String headline, String detected) {
        return MigrationInspection.unavailable(result, headline, inspection.getUserMessage(),
                inspection.getFileName(), detected);
    }

    /** {@code <stem>-<target-label>.xml}; {@code null} when unknown. */
    private static String suggestedFileName(String sourceFileName, String targetLabel) {
        // Without a file name or a target label no suggestion is made.
        if (sourceFileName == null || targetLabel == null) {
            return null;
        }
        String stem = sourceFileName;
        // Only an extension after the first character is stripped. With target label L,
        // "batch.v3.xml" gives "batch.v3-L.xml", ".hidden" gives ".hidden-L.xml" and "noext" gives
        // "noext-L.xml".
        int dot = stem.lastIndexOf('.');
        if (dot > 0) {
            stem = stem.substring(0, dot);
        }
        return stem + "-" + targetLabel + ".xml";
    }

    // ---- run mapping --------------------------------------------------------

    private static MigrationOutcome toOutcome(MigrationRunResult r, boolean reportWritten) {
        SchemaValidationResult source = r.getSourceValidation();
        SchemaValidationResult target = r.getTargetValidation();
        AddressReadinessAnalysis address = r.getAddressReadiness();
        MigrationPresentationState state = r.getPresentationState();

        // The shared presentation text wins; the run's own user message is used only when the
        // state has no body text.
        String body = MigrationOutcomeText.body(state);
        // Every field is filled from the run result; null validations and schemas pass through as
        // null rather than failing.
        MigrationOutcome.Builder b = MigrationOutcome.builder(mapState(state))
                .headline(MigrationOutcomeText.headline(state))
                .message(body != null ? body : r.getUserMessage())
                .sourceFileName(r.getSourceFileName())
                .detectedFormatLabel(label(r.getSourceSchema()))
                .targetFormatLabel(label(r.getTargetSchema()))
                .directDebitScheme(r.getTargetScheme() == null ? null : r.getTargetScheme().name())
                .sourceXsdValid(source == null ? null : source.isValid())
                .targetXsdValid(target == null ? null : target.isValid())
                .wroteOutput(r.wroteOutput())
                .transactionCount(r.getRecomputedTransactionCount())
                .controlSum(HumanReadableMoneyFormatter.format(
                        r.getRecomputedControlSum(), "EUR", I18n.language()))
                .aosReviewRequired(r.isBankProfileReviewRequired())
                .informationalNoteCount(r.getInformationalNoteCount())
                .reviewItemCount(r.getReviewItemCount())
                .findingReviewCount(r.getFindingReviewItemCount())
                .reportAvailable(reportWritten);
        // An output file name is shown only when output was written and a path is known.
        if (r.wroteOutput() && r.getOutputPath() != null) {
            // getFileName returns null for a root path, so the name stays null then.
            Path name = r.getOutputPath().getFileName();
            b.outputFileName(name == null ? null : name.toString());
        }
        // Counts come from the analysis only when one exists; if it was attempted but produced
        // none, the outcome records the attempt with zero counts and unknown validity.
        if (r.isAddressReadinessAttempted() && address != null) {
            b.addressReadiness(true,
                    address.getTotalAddressOccurrences(),
                    address.getIssuesRequiringActionCount(),
                    address.isXsdValid());
        } else {
            b.addressReadiness(r.isAddressReadinessAttempted(), 0, 0, null);
        }
        return b.build();
    }

    /** Map the shared presentation state to the panel-facing outcome state. */
    private static MigrationOutcome.State mapState(MigrationPresentationState state) {
        // Most states map one to one under the panel's names, e.g. UNSUPPORTED_PAIN_VERSION
        // becomes UNSUPPORTED; any state not listed becomes FAILED.
        switch (state) {
            case COMPLETED:                   return MigrationOutcome.State.COMPLETED;
            case COMPLETED_WITH_NOTES:        return MigrationOutcome.State.COMPLETED_WITH_NOTES;
            case COMPLETED_WITH_REVIEW_ITEMS: return MigrationOutcome.State.COMPLETED_WITH_REVIEW_ITEMS;
            case BLOCKED:                     return MigrationOutcome.State.BLOCKED;
            case ALREADY_CURRENT:             return MigrationOutcome.State.ALREADY_CURRENT;
            case UNSUPPORTED_PAIN_VERSION:    return MigrationOutcome.State.UNSUPPORTED;
            case NOT_SEPA_PAIN:               return MigrationOutcome.State.NOT_SEPA;
            case SOURCE_INVALID:              return MigrationOutcome.State.SOURCE_INVALID;
            case MALFORMED:                   return MigrationOutcome.State.MALFORMED;
            case UNREADABLE:                  return MigrationOutcome.State.UNREADABLE;
            case TARGET_GENERATION_FAILED:    return MigrationOutcome.State.TARGET_GENERATION_FAILED;
            case TARGET_SCHEMA_INVALID:       return MigrationOutcome.State.TARGET_SCHEMA_INVALID;
            case OUTPUT_FAILED:               return MigrationOutcome.State.OUTPUT_FAILED;
            default:                          return MigrationOutcome.State.FAILED;
        }
    }

    private boolean writeReport(MigrationRunResult result, String reportFilePath) {
        // A null path means no report was requested.
        if (reportFilePath == null) {
            return false;
        }
        try {
            MigrationReport report = new MigrationReport(PRODUCT_NAME,
                    GeneratorText.t("report.title.migration"),
                    LocalDateTime.now().format(TIMESTAMP), result);
            new MigrationHtmlReportWriter(I18n.language()).writeToFile(report, reportFilePath);
            return true;
        } catch (Exception e) {
            // Write errors are swallowed; the outcome just reports no report available.
            return false;
        }
    }

    // ---- helpers -------------------------------------------------------------

    private static String label(SepaSchema schema) {
        // Null-safe label lookup used for detected, source and target formats.
        return schema == null ? null : schema.getLabel();
    }

    /**
     * Returns the last path element; for a root path or a string Paths.get rejects, the raw string
     * is returned instead.
     */
    private static String fileNameOf(String path) {
        if (path == null) {
            return null;
        }
        try {
            Path name = Paths.get(path).getFileName();
            return name == null ? path : name.toString();
        } catch (Exception e) {
            return path;
        }
    }
}
