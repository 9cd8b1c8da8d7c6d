/*
 * Adapts the address-readiness analysis to the AddressReadinessRunner interface and folds its
 * result into an AddressReadinessOutcome. analyzeAddressReadiness runs the service on the given
 * path, writes the HTML report when a report path is given, and builds a completed outcome from
 * the analysis figures. AddressExtractionException reasons map onto matching failure results with
 * localised messages, and any other exception becomes a generic FAILED outcome. A failed report
 * write does not fail the run; it only leaves the report path null.
 */
package com.brirelio.pro.report;

import com.brirelio.generator.i18n.GeneratorText;
import com.brirelio.i18n.I18n;
import com.brirelio.pro.readiness.AddressExtractionException;
import com.brirelio.pro.readiness.AddressReadinessAnalysis;
import com.brirelio.pro.readiness.AddressReadinessService;
import com.brirelio.pro.readiness.MigrationSignificance;
import com.brirelio.pro.ui.AddressReadinessOutcome;
import com.brirelio.pro.ui.AddressReadinessRunner;
import com.brirelio.pro.validationreport.AddressReadinessHtmlReportWriter;
import com.brirelio.pro.validationreport.AddressReadinessReport;

import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Runs the dedicated ISO 20022 address-readiness workflow and optionally
 * writes its self-contained HTML report.
 *
 * <p>It delegates all analysis to {@link AddressReadinessService}, builds the
 * report and returns a {@link AddressReadinessOutcome}.
 */
public class AddressReadinessController implements AddressReadinessRunner {

    /**
     * Product name printed in the report header.
     */
    private static final String PRODUCT_NAME = "SEPA Generator Pro";
    /**
     * Local wall-clock time of the report, second precision, no zone.
     */
    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final AddressReadinessService service = new AddressReadinessService();

    @Override
    public AddressReadinessOutcome analyzeAddressReadiness(String xmlFilePath, String htmlReportPath) {
        try {
            // A path string that Paths.get rejects throws here and ends in the generic FAILED
            // outcome.
            AddressReadinessAnalysis analysis = service.analyze(Paths.get(xmlFilePath));
            // Runs before the outcome is built; the result is null when no report was asked for or
            // writing it failed.
            String reportPath = writeReport(analysis, htmlReportPath);
            // The review flag is true only for REVIEW_RECOMMENDED; any other significance counts
            // as no review.
            return AddressReadinessOutcome.completed(
                    analysis.getSourceName(),
                    analysis.getSchema().getLabel(),
                    analysis.getTotalAddressOccurrences(),
                    analysis.getIssuesRequiringActionCount(),
                    analysis.isXsdValid(),
                    analysis.getMigrationSignificance() == MigrationSignificance.REVIEW_RECOMMENDED,
                    reportPath);
        } catch (AddressExtractionException e) {
            // Extraction failures keep their reason so the user sees a specific message.
            return toFailure(e);
        } catch (Exception e) {
            // Any other exception, whether from the service or from reading the analysis, gives
            // one generic localised message.
            return AddressReadinessOutcome.failure(
                    AddressReadinessOutcome.Result.FAILED, GeneratorText.t("addressReadiness.failed"));
        }
    }

    private String writeReport(AddressReadinessAnalysis analysis, String htmlReportPath) {
        // A null path means no report was requested.
        if (htmlReportPath == null) {
            return null;
        }
        try {
            AddressReadinessReport report = new AddressReadinessReport(PRODUCT_NAME,
                    GeneratorText.t("report.title.addressReadiness"),
                    LocalDateTime.now().format(TIMESTAMP), analysis);
            new AddressReadinessHtmlReportWriter(I18n.language()).writeToFile(report, htmlReportPath);
            return htmlReportPath;
        } catch (Exception e) {
            // Writing errors are swallowed; the caller only sees that no report path came back.
            return null;
        }
    }

    /**
     * UNSUPPORTED_NAMESPACE and any reason not listed share the same unsupported-namespace
     * outcome.
     */
    private static AddressReadinessOutcome toFailure(AddressExtractionException e) {
        switch (e.getReason()) {
            case UNREADABLE:
                return AddressReadinessOutcome.failure(
                        AddressReadinessOutcome.Result.UNREADABLE, GeneratorText.t("addressReadiness.unreadable"));
            case MALFORMED:
                return AddressReadinessOutcome.failure(
                        AddressReadinessOutcome.Result.MALFORMED, GeneratorText.t("addressReadiness.malformed"));
            case UNSUPPORTED_NAMESPACE:
            default:
                return AddressReadinessOutcome.failure(
                        AddressReadinessOutcome.Result.UNSUPPORTED_NAMESPACE,
                        GeneratorText.t("addressReadiness.unsupported"));
        }
    }
}
