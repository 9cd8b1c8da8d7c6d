/*
 * Adapts the external XML validation service to the ExternalXmlValidationRunner interface.
 * validateExternalXml validates the file at the given path and maps the validation status onto an
 * ExternalXmlValidationOutcome, passing the service's user message through. Only an invalid file
 * gets an HTML report, and only when a report path is given. A report that fails to write leaves
 * its path null without changing the result, while any exception from validating or mapping
 * becomes a FAILED outcome.
 */
package com.brirelio.pro.report;

import com.brirelio.generator.i18n.GeneratorText;
import com.brirelio.i18n.I18n;
import com.brirelio.pro.external.ExternalXmlValidation;
import com.brirelio.pro.external.ExternalXmlValidationService;
import com.brirelio.pro.ui.ExternalXmlValidationOutcome;
import com.brirelio.pro.ui.ExternalXmlValidationRunner;
import com.brirelio.pro.validationreport.HtmlValidationReportWriter;
import com.brirelio.pro.validationreport.ValidationReport;

import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Runs the external XML validation and optionally writes its self-contained
 * HTML report.
 *
 * <p>It delegates to {@link ExternalXmlValidationService}, maps the result to an
 * {@link ExternalXmlValidationOutcome}, and writes the report of an invalid file
 * through {@link HtmlValidationReportWriter}.
 */
public class ExternalXmlValidationController implements ExternalXmlValidationRunner {

    private static final String PRODUCT_NAME = "SEPA Generator Pro";
    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * One service instance per controller, reused for every validation.
     */
    private final ExternalXmlValidationService service = new ExternalXmlValidationService();

    @Override
    public ExternalXmlValidationOutcome validateExternalXml(String xmlFilePath, String htmlReportPath) {
        try {
            // A path string that Paths.get rejects throws here and is caught below.
            ExternalXmlValidation validation = service.validate(Paths.get(xmlFilePath));
            // Mapping runs inside the try, so an exception while reading the validation also ends
            // as FAILED.
            return toOutcome(validation, htmlReportPath);
        } catch (Exception e) {
            // The generic message replaces any exception detail.
            return ExternalXmlValidationOutcome.of(
                    ExternalXmlValidationOutcome.Result.FAILED,
                    GeneratorText.t("validation.external.failed"));
        }
    }

    private ExternalXmlValidationOutcome toOutcome(ExternalXmlValidation validation, String htmlReportPath)
            throws Exception {
        // Each status picks a different outcome factory; only VALID and INVALID carry file name
        // and schema label.
        switch (validation.getStatus()) {
            case VALID:
                // A valid file gets no report even when a report path was supplied.
                return ExternalXmlValidationOutcome.valid(validation.getUserMessage(),
                        validation.getFileName(), validation.getSchemaValidation().getSchema().getLabel());
            case INVALID: {
                // The report is written before the outcome is built, so its path, or null, can go
                // into the outcome.
                String reportPath = writeReport(validation, htmlReportPath);
                // The error count comes from the schema validation the report also uses.
                return ExternalXmlValidationOutcome.invalid(validation.getUserMessage(),
                        validation.getSchemaValidation().getErrorCount(), reportPath,
                        validation.getFileName(), validation.getSchemaValidation().getSchema().getLabel());
            }
            case UNSUPPORTED_NAMESPACE:
                return ExternalXmlValidationOutcome.of(
                        ExternalXmlValidationOutcome.Result.UNSUPPORTED_NAMESPACE, validation.getUserMessage());
            case MALFORMED:
                return ExternalXmlValidationOutcome.of(
                        ExternalXmlValidationOutcome.Result.MALFORMED, validation.getUserMessage());
            // UNREADABLE and any status not listed above both end here.
            default:
                return ExternalXmlValidationOutcome.of(
                        ExternalXmlValidationOutcome.Result.UNREADABLE, validation.getUserMessage());
        }
    }

    private String writeReport(ExternalXmlValidation validation, String htmlReportPath) {
        // A null path means no report was requested.
        if (htmlReportPath == null) {
            return null;
        }
        try {
            ValidationReport report = ValidationReport.forExternalXml(PRODUCT_NAME,
                    GeneratorText.t("report.title.externalValidation"),
                    LocalDateTime.now().format(TIMESTAMP), validation.getFileName(),
                    validation.getSchemaValidation());
            new HtmlValidationReportWriter(I18n.language()).writeToFile(report, htmlReportPath);
            return htmlReportPath;
        } catch (Exception e) {
            // Write errors are swallowed; the invalid outcome is still returned with a null report
            // path.
            return null;
        }
    }
}
