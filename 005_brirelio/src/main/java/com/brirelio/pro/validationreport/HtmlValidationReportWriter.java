/*
 * Turns a validation report into a standalone HTML page, or writes that page to a file as UTF-8.
 * render builds the whole document in one StringBuilder: the head with an inline stylesheet, then
 * the header and status banner, then the summary facts and diagnostics table (skipped for external
 * XML validation reports), then the optional schema section and the footer. The language fixed at
 * construction selects every localized string through ServiceText. The overall status is worked
 * out once before any section is written, so a failed schema validation turns the top banner into
 * a failure. Shared helpers escape values and put a dash placeholder in place of null or blank
 * values.
 */
package com.brirelio.pro.validationreport;

import com.brirelio.i18n.UiLanguage;
import com.brirelio.pro.diagnostics.Diagnostic;
import com.brirelio.pro.diagnostics.ReportStatus;
import com.brirelio.pro.diagnostics.Severity;
import com.brirelio.pro.diagnostics.ValidationReportData;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.schema.SchemaFinding;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Renders a {@link ValidationReport} to a self-contained HTML page with an
 * inline stylesheet.
 *
 * <p>Pure Java: no third-party HTML library. The page is built with a single
 * {@link StringBuilder} and written to disk in one UTF-8 pass.</p>
 */
public class HtmlValidationReportWriter {

    /** Typographic placeholder rendered for absent values. */
    private static final String PLACEHOLDER = "&mdash;";

    /**
     * Language of the HTML report (defaults to {@link UiLanguage#ENGLISH}).
     */
    private final UiLanguage language;

    /** Creates a writer rendering the report in the default (English) language. */
    public HtmlValidationReportWriter() {
        // Delegates to the language constructor so the English default is decided in one place.
        this(UiLanguage.ENGLISH);
    }

    /**
     * Creates a writer rendering the report in the given language.
     *
     * @param language report language; {@code null}
     *        falls back to {@link UiLanguage#ENGLISH}
     */
    public HtmlValidationReportWriter(UiLanguage language) {
        // Storing English instead of null keeps language.tag() in render and every
        // ServiceText.in(language) call from receiving a null language.
        this.language = language == null ? UiLanguage.ENGLISH : language;
    }

    /**
     * Renders the report to an HTML string.
     *
     * @param report the validation report
     * @return the HTML document
     */
    public String render(ValidationReport report) {
        // The report and its data must be non-null. For non-external reports, getDiagnostics() is
        // also dereferenced here.
        ValidationReportData data = report.getData();
        // A failed schema validation overrides the status carried by the report data.
        ReportStatus status = overallStatus(report);

        // The 4096 capacity is only a sizing hint, and the builder grows past it. The order of the
        // appends below is the order of the sections on the page.
        StringBuilder html = new StringBuilder(4096);
        html.append("<!DOCTYPE html>\n");
        html.append("<html lang=\"").append(language.tag()).append("\">\n<head>\n");
        html.append("<meta charset=\"utf-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
        // The title is escaped here and again in the header h1, because report text can contain
        // markup characters.
        html.append("<title>").append(esc(report.getTitle())).append("</title>\n");
        html.append("<style>\n").append(css()).append("</style>\n");
        html.append("</head>\n<body>\n");
        html.append("<div class=\"page\">\n");

        appendHeader(html, report);
        appendStatusBanner(html, status, report);
        // External XML validation reports have no input summary or input diagnostics, so they show
        // only the header, banner, schema section and footer.
        if (report.getType() != ValidationReportType.EXTERNAL_XML_VALIDATION) {
            appendSummary(html, report);
            appendDiagnostics(html, data.getDiagnostics());
        }
        appendSchemaValidation(html, report);
        appendFooter(html, report);

        html.append("</div>\n</body>\n</html>\n");
        return html.toString();
    }

    /**
     * The report's overall verdict: {@code FAILED} when a schema validation is
     * present and did not pass, otherwise the report data's own status.
     */
    private static ReportStatus overallStatus(ValidationReport report) {
        // For example, if the data says PASSED but a schema result is present and invalid, the
        // result is FAILED. If there is no schema result, or it is valid, the data's own status
        // stands, so PASSED_WITH_WARNINGS can still come through.
        SchemaValidationResult schema = report.getSchemaValidation();
        if (schema != null && !schema.isValid()) {
            return ReportStatus.FAILED;
        }
        return report.getData().getStatus();
    }

    /**
     * Renders the report and writes it to the given path, as UTF-8.
     *
     * @param report     the validation report
     * @param outputFile the HTML output path
     * @throws IOException if the file cannot be written
     */
    public void writeToFile(ValidationReport report, String outputFile) throws IOException {
        // A bare name such as "report.html" has no parent, so no directories are created and the
        // file lands relative to the working directory. createDirectories does nothing for
        // directories that already exist.
        Path path = Paths.get(outputFile);
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        // newOutputStream with default options creates the file or truncates an existing one
        // before render runs. If rendering throws, the file is left truncated, and the writer is
        // still closed.
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(path), StandardCharsets.UTF_8)) {
            writer.write(render(report));
        }
    }

    // ---- Sections -------------------------------------------------------

    private void appendHeader(StringBuilder html, ValidationReport report) {
        html.append("<header class=\"head\">\n");
        html.append("  <div class=\"product\">").append(esc(report.getProductName())).append("</div>\n");
        html.append("  <h1>").append(esc(report.getTitle())).append("</h1>\n");
        // The subtitle and, later, the banner note and schema wording all switch between
        // external-file and input-file text on the report type.
        html.append("  <div class=\"subtitle\">").append(report.getType() == ValidationReportType.EXTERNAL_XML_VALIDATION
                ? ServiceText.in(language).t("report.validation.subtitle.external")
                : ServiceText.in(language).t("report.validation.subtitle.input")).append("</div>\n");
        // Only generatedAt is escaped, before it is inserted into the localized template. The
        // template text itself is appended as returned.
        html.append("  <div class=\"meta\">").append(ServiceText.in(language).t("report.generatedOn", esc(report.getGeneratedAt())))
            .append("</div>\n");
        html.append("</header>\n");
    }

    /** Outcome banner, placed at the top. */
    private void appendStatusBanner(StringBuilder html, ReportStatus status, ValidationReport report) {
        // statusClass supplies the modifier: PASSED_WITH_WARNINGS gives class "banner
        // banner-warning".
        html.append("<div class=\"banner ").append(statusClass(status)).append("\">");
        html.append("<strong>").append(esc(statusPhrase(status))).append("</strong>");
        // Only the failure case carries a banner note.
        if (status == ReportStatus.FAILED) {
            html.append("<div class=\"banner-note\">")
                .append(report.getType() == ValidationReportType.EXTERNAL_XML_VALIDATION
                ? ServiceText.in(language).t("report.validation.failedNote.external")
                : ServiceText.in(language).t("report.validation.failedNote.input")).append("</div>");
        }
        html.append("</div>\n");
    }

    /**
     * The profile and mapping rows appear only when their names are non-null. Every other fact
     * always renders and shows the placeholder when its value is null or blank.
     */
    private void appendSummary(StringBuilder html, ValidationReport report) {
        ValidationReportData data = report.getData();
        html.append("<section class=\"facts\">\n");
        fact(html, ServiceText.in(language).t("report.validation.fact.inputFile"), report.getInputFileName());
        if (report.getProfileName() != null) {
            // The label for this row comes from the report itself rather than from ServiceText.
            fact(html, report.getProfileLabel(), report.getProfileName());
        }
        if (report.getMappingName() != null) {
            fact(html, ServiceText.in(language).t("report.validation.fact.columnMapping"), report.getMappingName());
        }
        fact(html, ServiceText.in(language).t("report.fact.sepaFormat"), report.getSepaFormat());
        fact(html, report.getDateLabel(), report.getExecutionDate());
        // The error and warning counts are ints, so they always render, and a zero count shows as
        // "0" rather than the placeholder.
        fact(html, ServiceText.in(language).t("report.fact.errors"), Integer.toString(data.getErrorCount()));
        fact(html, ServiceText.in(language).t("report.validation.fact.warnings"), Integer.toString(data.getWarningCount()));
        // The transaction count is nullable; null is passed on so that fact shows the placeholder.
        fact(html, ServiceText.in(language).t("report.fact.transactions"),
                data.getTransactionCount() == null ? null : data.getTransactionCount().toString());
        // The currency is fixed to EUR and the format follows the report language. If the
        // formatter returns null or blank text, fact shows the placeholder.
        fact(html, ServiceText.in(language).t("report.validation.fact.totalAmount"),
                HumanReadableMoneyFormatter.format(data.getTotalAmount(), "EUR", language));
        html.append("</section>\n");
    }

    /**
     * The list must be non-null. An empty list produces the heading plus a no-issues paragraph,
     * and the section is closed before the early return.
     */
    private void appendDiagnostics(StringBuilder html, List<Diagnostic> diagnostics) {
        html.append("<section class=\"diagnostics\">\n");
        html.append("  <h2>").append(ServiceText.in(language).t("report.validation.diagnostics")).append("</h2>\n");
        if (diagnostics.isEmpty()) {
            html.append("  <p class=\"empty\">").append(ServiceText.in(language).t("report.validation.noIssues")).append("</p>\n");
            html.append("</section>\n");
            return;
        }
        html.append("  <table>\n");
        html.append("    <thead><tr>")
                .append("<th>").append(ServiceText.in(language).t("report.table.severity")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.validation.table.row")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.validation.table.field")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.table.message")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.validation.table.suggestion")).append("</th>")
                .append("</tr></thead>\n");
        html.append("    <tbody>\n");
        // There is one table row per diagnostic, in list order. Each nullable cell goes through
        // orPlaceholder, so a diagnostic without a row number shows a dash.
        for (Diagnostic d : diagnostics) {
            html.append("      <tr>");
            html.append("<td>").append(severityBadge(d.getSeverity())).append("</td>");
            html.append("<td>").append(orPlaceholder(d.getRow() == null ? null : d.getRow().toString())).append("</td>");
            html.append("<td>").append(orPlaceholder(d.getField())).append("</td>");
            html.append("<td>").append(orPlaceholder(d.getMessage())).append("</td>");
            html.append("<td>").append(orPlaceholder(d.getSuggestion())).append("</td>");
            html.append("</tr>\n");
        }
        html.append("    </tbody>\n  </table>\n");
        html.append("</section>\n");
    }

    /**
     * Optional official-XSD section. Wording depends on whether the report is
     * for a generated file or an externally supplied XML file.
     */
    private void appendSchemaValidation(StringBuilder html, ValidationReport report) {
        // Without a schema result the whole section is omitted, matching overallStatus, which then
        // ignores schema validity.
        SchemaValidationResult result = report.getSchemaValidation();
        if (result == null) {
            return;
        }
        // This flag picks between wording for an externally supplied file and wording for the
        // generated file throughout the section.
        boolean external = report.getType() == ValidationReportType.EXTERNAL_XML_VALIDATION;
        html.append("<section class=\"diagnostics\">\n");
        html.append("  <h2>").append(ServiceText.in(language).t("report.heading.officialXsd")).append("</h2>\n");

        // The facts block is nested inside the outer diagnostics section, which stays open until
        // one of the two exits below.
        html.append("<section class=\"facts\">\n");
        // getSchema() must be non-null here, since its label is read directly.
        fact(html, ServiceText.in(language).t("report.fact.schema"), result.getSchema().getLabel());
        fact(html, external ? ServiceText.in(language).t("report.fact.validatedFile") : ServiceText.in(language).t("report.validation.fact.generatedFile"),
                report.getGeneratedFileName());
        fact(html, ServiceText.in(language).t("report.fact.schemaStatus"),
                result.isValid() ? ServiceText.in(language).t("report.schema.passed") : ServiceText.in(language).t("report.schema.failed"));
        html.append("</section>\n");

        // This in-section banner appears alongside the top banner, which overallStatus has already
        // set to FAILED for the same condition.
        if (!result.isValid()) {
            html.append("  <div class=\"banner banner-error\"><strong>")
                 .append(external ? ServiceText.in(language).t("report.schemaFailed.thisFile")
                         : ServiceText.in(language).t("report.validation.schemaFailed.generated"))
                 .append("</strong><div class=\"banner-note\">")
                 .append(external ? ServiceText.in(language).t("report.validation.schemaFailedNote.external")
                         : ServiceText.in(language).t("report.validation.schemaFailedNote.generated"))
                 .append("</div></div>\n");
        }

        // With no findings, a closing message replaces the table. The outer section is closed
        // before returning so both exit paths produce balanced markup.
        if (result.getFindings().isEmpty()) {
            html.append("  <p class=\"empty\">").append(external
                    ? ServiceText.in(language).t("report.validation.schemaPassed.external")
                    : ServiceText.in(language).t("report.validation.schemaPassed.generated")).append("</p>\n");
            html.append("</section>\n");
            return;
        }

        // Schema findings table: severity / line / column / message.
        html.append("  <table>\n");
        html.append("    <thead><tr>")
                .append("<th>").append(ServiceText.in(language).t("report.table.severity")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.table.line")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.table.column")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.table.message")).append("</th>")
                .append("</tr></thead>\n");
        html.append("    <tbody>\n");
        // Findings are listed in their given order. Line and column are nullable Integers and fall
        // back to the placeholder.
        for (SchemaFinding f : result.getFindings()) {
            html.append("      <tr>");
            html.append("<td>").append(severityBadge(f.getSeverity())).append("</td>");
            html.append("<td>").append(orPlaceholder(f.getLine() == null ? null : f.getLine().toString())).append("</td>");
            html.append("<td>").append(orPlaceholder(f.getColumn() == null ? null : f.getColumn().toString())).append("</td>");
            html.append("<td>").append(orPlaceholder(f.getMessage())).append("</td>");
            html.append("</tr>\n");
        }
        html.append("    </tbody>\n  </table>\n");
        html.append("</section>\n");
    }

    /** Footer with the disclaimer, the local-processing note and the publisher block. */
    private void appendFooter(StringBuilder html, ValidationReport report) {
        html.append("<footer class=\"foot\">\n");
        // The product name is escaped before it is inserted into the localized disclaimer
        // template.
        html.append("  <p class=\"disclaimer\">")
         .append(ServiceText.in(language).t("report.validation.disclaimer", esc(report.getProductName()))).append("</p>\n");
        html.append("  <p>").append(ServiceText.in(language).t("report.validation.localNote")).append("</p>\n");
        // HtmlReportFooter writes the publisher block straight into the same builder, so it has to
        // come before the closing footer tag.
        HtmlReportFooter.appendPublisher(html, report.getProductName(), language);
        html.append("</footer>\n");
    }

    // ---- Helpers --------------------------------------------------------

    private void fact(StringBuilder html, String label, String value) {
        // The label is escaped directly. The value goes through orPlaceholder, which escapes
        // non-blank text and otherwise emits the dash entity.
        html.append("  <div class=\"fact\"><span class=\"k\">").append(esc(label)).append("</span>")
            .append("<span class=\"v\">").append(orPlaceholder(value)).append("</span></div>\n");
    }

    private String severityBadge(Severity severity) {
        // Any severity other than ERROR gets the warning style. The severity must be non-null, and
        // its localized label is escaped.
        String cls = severity == Severity.ERROR ? "badge-error" : "badge-warning";
        return "<span class=\"badge " + cls + "\">" + esc(severity.getLabel(language)) + "</span>";
    }

    private static String statusClass(ReportStatus status) {
        // A null status would throw in the switch. PASSED and any unlisted value fall to default
        // and get banner-ok.
        switch (status) {
            case FAILED:
                return "banner-error";
            case PASSED_WITH_WARNINGS:
                return "banner-warning";
            default:
                return "banner-ok";
        }
    }

    private String statusPhrase(ReportStatus status) {
        // FAILED falls through to default, so any unlisted status also gets the failure phrase.
        switch (status) {
            case PASSED_WITH_WARNINGS:
                return ServiceText.in(language).t("report.validation.status.passedWithWarnings");
            case PASSED:
                return ServiceText.in(language).t("report.validation.status.passed");
            case FAILED:
            default:
                return ServiceText.in(language).t("report.validation.status.failed");
        }
    }

    /** A placeholder for empty values, never a blank gap. */
    private static String orPlaceholder(String value) {
        // For example, "  " trims to empty and yields the placeholder, while " x " is escaped with
        // its spaces kept, because trim is used only for the test. The placeholder is already an
        // HTML entity, so it is not escaped.
        return value == null || value.trim().isEmpty() ? PLACEHOLDER : esc(value);
    }

    private static String esc(String value) {
        // All escaping in the writer goes through HtmlEscaper, so the escaping rules live in one
        // place.
        return HtmlEscaper.escape(value);
    }

    /** Inline stylesheet. */
    private static String css() {
        // The shared stylesheet is embedded in the head so the page needs no external files.
        return HtmlReportStyle.css();
    }
}
