/*
 * Builds one self-contained HTML page describing a migration run, from a MigrationReport and the
 * MigrationRunResult it wraps, and can also write that page to a UTF-8 file. render writes a fixed
 * head holding the shared CSS plus the migration-only CSS. It then calls the section appenders in
 * a fixed order inside a single page div. Each appender reads only its own part of the run result
 * and returns without writing anything when that part is absent. All labels come from ServiceText
 * for the language chosen at construction. Values from the result or report pass through esc or
 * orPlaceholder before they reach the markup.
 */
package com.brirelio.pro.validationreport;

import com.brirelio.i18n.UiLanguage;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.migration.convert.MigrationConversionFinding;
import com.brirelio.pro.migration.extract.MigrationExtractionFinding;
import com.brirelio.pro.migration.extract.MigrationImpact;
import com.brirelio.pro.migration.run.MigrationBlockReason;
import com.brirelio.pro.migration.run.MigrationOutcomeText;
import com.brirelio.pro.migration.run.MigrationPresentationState;
import com.brirelio.pro.migration.run.MigrationRunResult;
import com.brirelio.pro.readiness.AddressReadinessAnalysis;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the standalone migration report as a self-contained HTML document
 * with inline styles.
 *
 * <p>Everything it shows is read from the {@link MigrationRunResult}; the
 * headlines come from {@link MigrationOutcomeText}. The document holds a
 * localised header, the status banner, the overview facts, the per-stage
 * sections (source schema, findings, EPC eligibility, target schema, AOS,
 * address readiness, generated file) and a localised footer.
 */
public class MigrationHtmlReportWriter {

    /**
     * Already an HTML entity, so orPlaceholder returns it unescaped; passing it through esc would
     * print the literal text "&mdash;".
     */
    private static final String PLACEHOLDER = "&mdash;";

    /**
     * Never null after construction; it sets the html lang attribute and every ServiceText lookup.
     */
    private final UiLanguage language;

    /**
     * Same as passing UiLanguage.ENGLISH to the other constructor.
     */
    public MigrationHtmlReportWriter() {
        this(UiLanguage.ENGLISH);
    }

    public MigrationHtmlReportWriter(UiLanguage language) {
        // A null language falls back to English, so language.tag() and ServiceText.in(language)
        // never receive null.
        this.language = language == null ? UiLanguage.ENGLISH : language;
    }

    /** Renders the report to a complete HTML document string. */
    public String render(MigrationReport report) {
        // MigrationReport's constructor rejects a null result, so every appender may read from it;
        // a null report itself fails here with a NullPointerException.
        MigrationRunResult result = report.getResult();

        // 4096 is only the starting capacity; the builder grows as sections are appended.
        StringBuilder html = new StringBuilder(4096);
        html.append("<!DOCTYPE html>\n");
        html.append("<html lang=\"").append(language.tag()).append("\">\n<head>\n");
        html.append("<meta charset=\"utf-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
        html.append("<title>").append(esc(report.getTitle())).append("</title>\n");
        // The migration rules come after the shared style, so on equal selector specificity they
        // win in the cascade; for example, the section margin here overrides any shared section
        // margin.
        html.append("<style>\n").append(HtmlReportStyle.css()).append(migrationCss()).append("</style>\n");
        html.append("</head>\n<body>\n");

        html.append("<div class=\"page\">\n");
        // Call order is page order: moving a call moves its section. The header must come first
        // and the footer last because both sit inside the page div.
        appendHeader(html, report);
        appendStatusBanner(html, result);
        appendOverview(html, result);
        appendSourceSchema(html, result);
        appendFindings(html, result);
        appendEpcEligibility(html, result);
        appendTargetSchema(html, result);
        appendAos(html, result);
        appendAddressReadiness(html, result);
        appendGeneratedOutput(html, result);
        appendFooter(html, report);
        html.append("</div>\n");

        html.append("</body>\n</html>\n");
        return html.toString();
    }

    /** Renders the report and writes it to one file in UTF-8. */
    public void writeToFile(MigrationReport report, String outputFile) throws IOException {
        // A bare file name such as "report.html" has no parent, so no directory is created and the
        // file lands in the working directory.
        Path path = Paths.get(outputFile);
        if (path.getParent() != null) {
            // createDirectories also creates missing ancestors and does not fail when the
            // directory already exists.
            Files.createDirectories(path.getParent());
        }
        // newOutputStream with no options creates the file or truncates an existing one;
        // try-with-resources flushes and closes the writer even if the write throws.
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(path), StandardCharsets.UTF_8)) {
            writer.write(render(report));
        }
    }

    private void appendHeader(StringBuilder html, MigrationReport report) {
        html.append("<header class=\"head\">\n");
        html.append("  <div class=\"product\">").append(esc(report.getProductName())).append("</div>\n");
        html.append("  <h1>").append(esc(report.getTitle())).append("</h1>\n");
        // The subtitle is appended as returned by ServiceText; the caller's timestamp is escaped
        // before it is substituted into the generatedOn text.
        html.append("  <div class=\"subtitle\">").append(ServiceText.in(language).t("report.migration.subtitle")).append("</div>\n");
        html.append("  <div class=\"meta\">").append(ServiceText.in(language).t("report.generatedOn", esc(report.getGeneratedAt()))).append("</div>\n");
        html.append("</header>\n");
    }

    /**
     * The status banner at the top. The headline is the
     * {@link MigrationOutcomeText} headline; the banner style follows the
     * presentation-state severity. The notes variants carry a sub-line.
     */
    private void appendStatusBanner(StringBuilder html, MigrationRunResult result) {
        // One state drives both the banner colour (through its severity) and the headline, so the
        // two always agree.
        MigrationPresentationState state = result.getPresentationState();
        String cls = bannerClass(state);
        html.append("<div class=\"banner ").append(cls)
                .append("\"><strong>")
                .append(esc(MigrationOutcomeText.headline(state, language)))
                .append("</strong>");
        // Null comes back for COMPLETED; the blank check also drops a user message that is empty
        // or only whitespace, so no empty sub-line div is written.
        String sub = bannerSub(result, state);
        if (sub != null && !sub.trim().isEmpty()) {
            html.append("<div class=\"banner-sub\">").append(esc(sub)).append("</div>");
        }
        html.append("</div>\n");
    }

    /**
     * Gives the banner sub-line: none for a plain completion, a fixed localised note for the two
     * notes variants, and the run's own user message for every other state.
     */
    private String bannerSub(MigrationRunResult result, MigrationPresentationState state) {
        switch (state) {
            case COMPLETED:
                return null;
            case COMPLETED_WITH_NOTES:
                return ServiceText.in(language).t("report.migration.banner.completedWithNotes");
            case COMPLETED_WITH_REVIEW_ITEMS:
                return ServiceText.in(language).t("report.migration.banner.completedWithReviewItems");
            default:
                // Any other state reuses the run result's own user message verbatim.
                return result.getUserMessage();
        }
    }

    /**
     * The common conversion facts, once per run. Totals are only shown when
     * the run result carries them.
     */
    private void appendOverview(StringBuilder html, MigrationRunResult result) {
        html.append("<section class=\"facts\">\n");
        // A null or blank value still produces the row, with the dash placeholder as its value.
        fact(html, ServiceText.in(language).t("report.fact.sourceFile"), result.getSourceFileName());
        fact(html, ServiceText.in(language).t("report.migration.fact.path"), migrationPathLabel(result));
        // The scheme is shown by its name(), not by a localised label, and the row is omitted when
        // there is no target scheme.
        if (result.getTargetScheme() != null) {
            fact(html, ServiceText.in(language).t("report.migration.fact.scheme"), result.getTargetScheme().name());
        }
        // Only a null count omits the row; a count of zero is still shown as "0".
        Integer count = result.getRecomputedTransactionCount();
        if (count != null) {
            fact(html, ServiceText.in(language).t("report.fact.transactions"), count.toString());
        }
        // The row depends on what the formatter returns, but the totals note below checks the raw
        // sum instead. A present sum therefore always brings the note.
        String controlSum = formatControlSum(result.getRecomputedControlSum());
        if (controlSum != null) {
            fact(html, ServiceText.in(language).t("report.migration.fact.controlSum"), controlSum);
        }
        html.append("</section>\n");
        // The note explaining the recomputed totals appears when at least one of the two totals
        // was carried by the result.
        if (count != null || result.getRecomputedControlSum() != null) {
            html.append("  <p class=\"note\">")
                    .append(ServiceText.in(language).t("report.migration.totalsNote"))
                    .append("</p>\n");
        }
    }

    /** The control sum through the shared money formatter. */
    private String formatControlSum(BigDecimal sum) {
        // The currency is fixed to EUR; the formatting itself depends on the report language.
        return HumanReadableMoneyFormatter.format(sum, "EUR", language);
    }

    /**
     * Source schema facts: the schema, whether it validated and how many
     * errors; an invalid source adds an error banner.
     */
    private void appendSourceSchema(StringBuilder html, MigrationRunResult result) {
        // Without a source validation, no heading or empty section is written at all.
        SchemaValidationResult validation = result.getSourceValidation();
        if (validation == null) {
            return;
        }
        html.append("<section>\n  <h2>").append(ServiceText.in(language).t("report.migration.sourceSchema")).append("</h2>\n");
        html.append("<section class=\"facts\">\n");
        // getSchema() is dereferenced without a check, so a validation result must carry its
        // schema.
        fact(html, ServiceText.in(language).t("report.fact.schema"), validation.getSchema().getLabel());
        fact(html, ServiceText.in(language).t("report.fact.result"),
                validation.isValid() ? ServiceText.in(language).t("report.schema.valid") : ServiceText.in(language).t("report.schema.invalid"));
        // The error count is shown even when the schema is valid, typically as "0".
        fact(html, ServiceText.in(language).t("report.fact.errors"), Integer.toString(validation.getErrorCount()));
        html.append("</section>\n");
        // The error banner is written after the facts block but still inside the section, so it
        // closes before the section's closing tag.
        if (!validation.isValid()) {
            html.append("  <div class=\"banner banner-error\"><strong>")
                    .append(ServiceText.in(language).t("report.migration.sourceInvalid"))
                    .append("</strong><div class=\"banner-note\">")
                    .append(ServiceText.in(language).t("report.migration.sourceInvalidNote"))
                    .append("</div></div>\n");
        }
        html.append("</section>\n");
    }

    /** Picks the group a finding's impact belongs to. */
    private static List<Row> bucketFor(MigrationImpact impact, List<Row> blocking, List<Row> review, List<Row> notes) {
        // BLOCKING goes to blocking and WARNING to review; every other impact goes to notes. A
        // null impact makes the switch throw a NullPointerException.
        switch (impact) {
            case BLOCKING:
                return blocking;
            case WARNING:
                return review;
            default:
                return notes;
        }
    }

    /** One finding row: the stage it came from and its message. */
    private static final class Row {
        /**
         * The localised stage label; rendered escaped.
         */
        private final String stage;
        /**
         * The finding message; rendered through orPlaceholder, so a blank message shows the dash.
         */
        private final String detail;
        private Row(String stage, String detail) {
            this.stage = stage;
            this.detail = detail;
        }
    }

    /**
     * Renders the findings grouped by impact (blocking first, then review,
     * then notes). Empty groups are omitted, and the whole section is
     * omitted when there is no finding.
     */
    private void appendFindings(StringBuilder html, MigrationRunResult result) {
        // The three groups are filled by bucketFor and rendered in the fixed order blocking,
        // review, notes.
        List<Row> blocking = new ArrayList<>();
        List<Row> review = new ArrayList<>();
        List<Row> notes = new ArrayList<>();

        // Extraction findings are added before conversion findings. Within each group,
        // source-stage rows therefore precede conversion-stage rows, each keeping its list order.
        for (MigrationExtractionFinding f : result.getExtractionFindings()) {
            bucketFor(f.getImpact(), blocking, review, notes)
                    .add(new Row(ServiceText.in(language).t("report.migration.stage.source"), f.getMessage()));
        }
        for (MigrationConversionFinding f : result.getConversionFindings()) {
            bucketFor(f.getImpact(), blocking, review, notes)
                    .add(new Row(ServiceText.in(language).t("report.migration.stage.conversion"), f.getMessage()));
        }

        // Nothing at all is written when both finding lists are empty.
        if (blocking.isEmpty() && review.isEmpty() && notes.isEmpty()) {
            return;
        }
        // Each group becomes its own section with its own heading and table; empty groups are
        // skipped inside appendFindingsGroup.
        appendFindingsGroup(html, ServiceText.in(language).t("report.migration.blocking"), blocking);
        appendFindingsGroup(html, ServiceText.in(language).t("report.migration.review"), review);
        appendFindingsGroup(html, ServiceText.in(language).t("report.migration.notes"), notes);
    }

    private void appendFindingsGroup(StringBuilder html, String heading, List<Row> rows) {
        if (rows.isEmpty()) {
            return;
        }
        // The heading is escaped here, unlike the table header labels below, which are appended as
        // returned.
        html.append("<section>\n  <h2>").append(esc(heading)).append("</h2>\n");
        html.append("  <table>\n");
        html.append("    <thead><tr>").append("<th>").append(ServiceText.in(language).t("report.migration.table.stage")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.migration.table.detail")).append("</th>")
                .append("</tr></thead>\n");
        html.append("    <tbody>\n");
        for (Row r : rows) {
            html.append("      <tr>");
            html.append("<td>").append(esc(r.stage)).append("</td>");
            // A finding with a null or blank message shows the dash placeholder instead of an
            // empty cell.
            html.append("<td>").append(orPlaceholder(r.detail)).append("</td>");
            html.append("</tr>\n");
        }
        html.append("    </tbody>\n  </table>\n</section>\n");
    }

    /**
     * The EPC payment-scheme eligibility verdict, shown only when the run
     * has a payment family. The verdict follows the run outcome.
     */
    private void appendEpcEligibility(StringBuilder html, MigrationRunResult result) {
        // The section depends only on a payment family being present, not on the outcome.
        if (result.getPaymentFamily() == null) {
            return;
        }
        html.append("<section>\n  <h2>").append(ServiceText.in(language).t("report.migration.epc")).append("</h2>\n");
        String verdict;
        String cls;
        // A null outcome makes this switch throw. Both converted outcomes count as eligible and
        // get the green banner; everything else gets the warning colour.
        switch (result.getOutcome()) {
            case CONVERTED:
            case CONVERTED_WITH_WARNINGS:
                verdict = ServiceText.in(language).t("report.migration.epc.eligible");
                cls = "banner-ok";
                break;
            case CONVERSION_BLOCKED:
                // For example, an outcome of CONVERSION_BLOCKED with reason PRESERVATION reports
                // "not assessed" rather than "not eligible", because the block did not come from
                // an eligibility check.
                if (result.getBlockReason() == MigrationBlockReason.PRESERVATION) {
                    verdict = ServiceText.in(language).t("report.migration.epc.notAssessedPreservation");
                } else {
                    verdict = ServiceText.in(language).t("report.migration.epc.notEligible");
                }
                cls = "banner-warning";
                break;
            // This covers every outcome not listed above, as long as it is non-null.
            default:
                verdict = ServiceText.in(language).t("report.migration.epc.notAssessed");
                cls = "banner-warning";
                break;
        }
        // The verdict is escaped; the class is one of the two literals chosen above.
        html.append("  <div class=\"banner ").append(cls).append("\">")
                .append(esc(verdict)).append("</div>\n");
        html.append("  <p class=\"note\">")
                .append(ServiceText.in(language).t("report.migration.epcNote"))
                .append("</p>\n</section>\n");
    }

    /**
     * The target-schema validation section: the target schema and whether
     * the output validated. Omitted when the run has no target validation.
     */
    private void appendTargetSchema(StringBuilder html, MigrationRunResult result) {
        // Without a target validation, the section is skipped entirely, for instance when no
        // output was produced.
        SchemaValidationResult validation = result.getTargetValidation();
        if (validation == null) {
            return;
        }
        html.append("<section>\n  <h2>").append(ServiceText.in(language).t("report.migration.targetSchema")).append("</h2>\n");
        html.append("<section class=\"facts\">\n");
        fact(html, ServiceText.in(language).t("report.fact.schema"), validation.getSchema().getLabel());
        fact(html, ServiceText.in(language).t("report.fact.result"),
                validation.isValid() ? ServiceText.in(language).t("report.schema.valid") : ServiceText.in(language).t("report.schema.invalid"));
        html.append("</section>\n");
        // An invalid target gets an error banner, while a valid one gets a short confirmation
        // paragraph; the section never ends with no verdict.
        if (!validation.isValid()) {
            html.append("  <div class=\"banner banner-error\"><strong>")
                    .append(ServiceText.in(language).t("report.migration.targetInvalid"))
                    .append("</strong></div>\n");
        } else {
            html.append("  <p class=\"empty\">")
                    .append(ServiceText.in(language).t("report.migration.targetValid"))
                    .append("</p>\n");
        }
        html.append("</section>\n");
    }

    /** The AOS section with its warning banner, shown when the source had AOS. */
    private void appendAos(StringBuilder html, MigrationRunResult result) {
        // A source without AOS writes nothing; when present, the section is a single fixed warning
        // with no per-item detail.
        if (!result.isAosPresent()) {
            return;
        }
        html.append("<section>\n  <h2>").append(ServiceText.in(language).t("report.migration.aos")).append("</h2>\n");
        html.append("  <div class=\"banner banner-warning\"><strong>")
                .append(ServiceText.in(language).t("report.migration.aosBanner"))
                .append("</strong><div class=\"banner-sub\">")
                .append(ServiceText.in(language).t("report.migration.aosNote"))
                .append("</div></div>\n");
        html.append("</section>\n");
    }

    /**
     * The address readiness section: how many addresses were analysed, how
     * many need review and whether they pass the XSD. Omitted when the run
     * has no address analysis.
     */
    private void appendAddressReadiness(StringBuilder html, MigrationRunResult result) {
        AddressReadinessAnalysis analysis = result.getAddressReadiness();
        if (analysis == null) {
            return;
        }
        // The two counts feed both the facts and the plural-aware sub-line below.
        int total = analysis.getTotalAddressOccurrences();
        int issues = analysis.getIssuesRequiringActionCount();
        html.append("<section>\n  <h2>").append(ServiceText.in(language).t("report.migration.address")).append("</h2>\n");
        html.append("<section class=\"facts\">\n");
        fact(html, ServiceText.in(language).t("report.fact.addressesAnalyzed"), Integer.toString(total));
        fact(html, ServiceText.in(language).t("report.migration.fact.addressesToReview"), Integer.toString(issues));
        // The XSD verdict reuses the same valid and invalid labels as the schema sections.
        fact(html, ServiceText.in(language).t("report.migration.fact.addressXsd"),
                analysis.isXsdValid() ? ServiceText.in(language).t("report.schema.valid") : ServiceText.in(language).t("report.schema.invalid"));
        html.append("</section>\n");
        // With issues at 3 and a total of 10, count selects the plural form by 3 and fills in "3"
        // and "10". With zero issues, the clean paragraph is shown instead, whatever the XSD
        // verdict.
        if (issues > 0) {
            html.append("  <div class=\"banner banner-warning\"><strong>")
                    .append(ServiceText.in(language).t("report.migration.addressBanner"))
                    .append("</strong><div class=\"banner-sub\">")
                    .append(ServiceText.in(language).count("report.migration.addressIssues", issues,
                            String.valueOf(issues), String.valueOf(total)))
                    .append("</div></div>\n");
        } else {
            html.append("  <p class=\"empty\">")
                    .append(ServiceText.in(language).t("report.migration.addressClean"))
                    .append("</p>\n");
        }
        html.append("</section>\n");
    }

    /**
     * The generated file, shown only when the run has an output path. The
     * value is the file name, never the full path.
     */
    private void appendGeneratedOutput(StringBuilder html, MigrationRunResult result) {
        // Written with its fully qualified name, though Path is also imported.
        java.nio.file.Path output = result.getOutputPath();
        if (output == null) {
            return;
        }
        html.append("<section>\n  <h2>").append(ServiceText.in(language).t("report.migration.generatedFile")).append("</h2>\n");
        html.append("<section class=\"facts\">\n");
        // File name only — the full path holds the user's directory.
        fact(html, ServiceText.in(language).t("report.migration.fact.outputFile"), fileNameOf(output));
        // This closes the facts block and then the outer section, in that order.
        html.append("</section>\n</section>\n");
    }

    /** The footer: the disclaimer, the local-processing note and the publisher block. */
    private void appendFooter(StringBuilder html, MigrationReport report) {
        html.append("<footer class=\"foot\">\n");
        html.append("  <p class=\"disclaimer\">").append(ServiceText.in(language).t("report.migration.disclaimer")).append("</p>\n");
        html.append("  <p>").append(ServiceText.in(language).t("report.migration.localNote")).append("</p>\n");
        // The shared footer helper appends the publisher block for the product name and language.
        HtmlReportFooter.appendPublisher(html, report.getProductName(), language);
        html.append("</footer>\n");
    }

    private static String bannerClass(MigrationPresentationState state) {
        // SUCCESS and NEUTRAL share the green style and ATTENTION is amber; any other severity,
        // present or added later, falls to the error style.
        switch (state.severity()) {
            case SUCCESS:
            case NEUTRAL:
                return "banner-ok";
            case ATTENTION:
                return "banner-warning";
            default:
                return "banner-error";
        }
    }

    /** "source → target", or whichever is known. */
    private static String migrationPathLabel(MigrationRunResult result) {
        // Each side falls back to null when its schema is missing, so a partial path can still be
        // shown.
        String source = result.getSourceSchema() == null ? null : result.getSourceSchema().getLabel();
        String target = result.getTargetSchema() == null ? null : result.getTargetSchema().getLabel();
        // Returning null lets fact render the dash placeholder. With only a source labelled "A",
        // the result is "A"; with targets "A" and "B", the result is "A → B".
        if (source == null && target == null) {
            return null;
        }
        if (target == null) {
            return source;
        }
        if (source == null) {
            return target;
        }
        return source + " \u2192 " + target;
    }

    /** The final path segment, or the whole path when it has none. */
    private static String fileNameOf(java.nio.file.Path path) {
        java.nio.file.Path name = path.getFileName();
        // getFileName is null for a path with no name elements, such as a filesystem root, so the
        // whole path string is used then.
        return name == null ? path.toString() : name.toString();
    }

    private void fact(StringBuilder html, String label, String value) {
        // The label is escaped directly, while the value goes through orPlaceholder so that blanks
        // become the dash.
        html.append("  <div class=\"fact\"><span class=\"k\">").append(esc(label))
                .append("</span>")
                .append("<span class=\"v\">").append(orPlaceholder(value)).append("</span></div>\n");
    }

    private static String orPlaceholder(String value) {
        // Whitespace-only values also become the placeholder, while non-blank values are escaped
        // without trimming. The placeholder itself is returned unescaped, because it is already an
        // entity.
        return (value == null || value.trim().isEmpty()) ? PLACEHOLDER : esc(value);
    }

    private static String esc(String value) {
        // Every escape in this class goes through this wrapper.
        return HtmlEscaper.escape(value);
    }

    /**
     * Migration-only rules appended after the shared report style in the
     * {@code <style>} block.
     */
    private static String migrationCss() {
        // The var(--accent), var(--ink) and var(--muted) references resolve only if the shared
        // style declares those custom properties; otherwise the browser treats them as unset.
        return ".badge-ok{background:#d7f0ec;color:var(--accent);}"
                + ".banner-sub{margin-top:6px;font-weight:400;color:var(--ink);font-size:13px;}"
                + ".note{color:var(--muted);font-size:13px;margin:10px 0 0;}"
                + "section{margin-bottom:24px;}";
    }
}
