/*
 * Builds one self-contained HTML page from an AddressReadinessReport and can write it to disk as
 * UTF-8. render writes the document head with the shared stylesheet plus local rules, then calls
 * the section helpers in a fixed order: header, status banner, migration note, fact summary,
 * ranked common issues, findings table, XSD validation and footer. Every helper appends to the
 * same StringBuilder, so the call order in render is the order on the page. All fixed text comes
 * from ServiceText in the language chosen at construction. Text values taken from the report and
 * analysis go through esc or orPlaceholder before they reach the markup.
 */
package com.brirelio.pro.validationreport;

import com.brirelio.i18n.UiLanguage;
import com.brirelio.pro.diagnostics.Severity;
import com.brirelio.pro.readiness.AddressReadinessAnalysis;
import com.brirelio.pro.readiness.AddressReadinessCategory;
import com.brirelio.pro.readiness.AddressReadinessFinding;
import com.brirelio.pro.readiness.AddressReadinessReason;
import com.brirelio.pro.readiness.MigrationSignificance;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Renders an address-readiness analysis as a self-contained, single page static
 * HTML report. Opens directly in a browser with no external dependencies,
 * scripts, or assets; conditional output is built with plain
 * {@code if}/{@code for} loops, not a template engine.
 */
public class AddressReadinessHtmlReportWriter {

    /**
     * Kept as an HTML entity rather than a character, so it is already markup and is inserted
     * without escaping.
     */
    private static final String PLACEHOLDER = "&mdash;";
    /**
     * Passed as a template argument to both the migration note and the footer disclaimer, so the
     * two always cite the same reference.
     */
    private static final String EPC_REFERENCE = "EPC153-22 v2.1";

    /**
     * Drives every ServiceText lookup, every label and the page's lang attribute; it is never null
     * after construction.
     */
    private final UiLanguage language;

    public AddressReadinessHtmlReportWriter() {
        this(UiLanguage.ENGLISH);
    }

    public AddressReadinessHtmlReportWriter(UiLanguage language) {
        // A null language falls back to English, so later calls to language.tag() and
        // ServiceText.in(language) never receive null.
        this.language = language == null ? UiLanguage.ENGLISH : language;
    }

    /**
     * A finding counts as an issue exactly when its category requires action; appendFindings uses
     * this to decide which rows enter the findings table.
     */
    private static boolean isIssue(AddressReadinessCategory category) {
        return category.isRequiringAction();
    }

    /**
     * The report must be non-null because getAnalysis is called on it at once; the analysis itself
     * is non-null because AddressReadinessReport rejects null in its constructor.
     */
    public String render(AddressReadinessReport report) {
        AddressReadinessAnalysis analysis = report.getAnalysis();

        // 4096 is only a starting capacity; the builder grows as sections are appended.
        StringBuilder html = new StringBuilder(4096);

        html.append("<!DOCTYPE html>\n");
        html.append("<html lang=\"").append(language.tag()).append("\">\n<head>\n");
        html.append("<meta charset=\"utf-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
        html.append("<title>").append(esc(report.getTitle())).append("</title>\n");
        // The local readiness rules come after the shared stylesheet, so where both use selectors
        // of equal specificity the local rule wins.
        html.append("<style>\n").append(HtmlReportStyle.css()).append(readinessCss()).append("</style>\n");
        html.append("</head>\n<body>\n");
        html.append("<div class=\"page\">\n");

        // Each helper appends in place and some append nothing (migration note, common issues,
        // findings), so reordering these calls reorders the page.
        appendHeader(html, report);
        appendStatusBanner(html, analysis);
        appendMigrationNote(html, analysis);
        appendSummary(html, analysis);
        appendCommonIssues(html, analysis);
        appendFindings(html, analysis);
        appendSchemaValidation(html, analysis);
        appendFooter(html, report);

        html.append("</div>\n</body>\n</html>\n");
        return html.toString();
    }

    /**
     * Missing parent directories are created first; a bare file name has no parent, so nothing is
     * created. The stream is opened with default options, which create the file or truncate an
     * existing one before render runs, and try-with-resources closes the writer, which flushes the
     * UTF-8 output.
     */
    public void writeToFile(AddressReadinessReport report, String outputFile)
            throws IOException {
        Path path = Paths.get(outputFile);
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        try (Writer writer = new OutputStreamWriter(
                Files.newOutputStream(path), StandardCharsets.UTF_8)) {
            writer.write(render(report));
        }
    }

    private void appendHeader(StringBuilder html, AddressReadinessReport report) {
        html.append("<header class=\"head\">\n");
        html.append("  <div class=\"product\">")
                .append(esc(report.getProductName()))
                .append("</div>\n");
        html.append("  <h1>").append(esc(report.getTitle())).append("</h1>\n");
        html.append("  <div class=\"subtitle\">")
                .append(ServiceText.in(language).t("report.readiness.subtitle"))
                .append("</div>\n");
        // generatedAt is used as a ready-made string: it is escaped and substituted into the
        // localized template, not formatted here.
        html.append("  <div class=\"meta\">")
                .append(ServiceText.in(language).t(
                        "report.generatedOn",
                        esc(report.getGeneratedAt())))
                .append("</div>\n");
        html.append("</header>\n");
    }

    /**
     * Picks one of three banners. Example: total 0 gives the no-addresses banner whatever the
     * issue count; total 10 and 0 issues gives the green no-issues banner; total 10 and 3 issues
     * gives the warning banner with count(key, 3, "3", "10").
     */
    private void appendStatusBanner(StringBuilder html, AddressReadinessAnalysis analysis) {
        int total = analysis.getTotalAddressOccurrences();
        int issues = issueCount(analysis);
        // The total is tested before the issue count, so an empty file reports that no addresses
        // were found rather than that there are no issues.
        if (total == 0) {
            html.append("<div class=\"banner banner-ok\"><strong>")
                    .append(ServiceText.in(language).t("report.readiness.noAddresses"))
                    .append("</strong></div>\n");
            return;
        }
        if (issues == 0) {
            html.append("<div class=\"banner banner-ok\"><strong>")
                    .append(ServiceText.in(language).t("report.readiness.noIssues"))
                    .append("</strong></div>\n");
            return;
        }
        html.append("<div class=\"banner banner-warning\"><strong>")
                .append(ServiceText.in(language).t("report.readiness.actionRecommended"))
                .append("</strong>")
                .append("<div class=\"banner-sub\">")
                .append(ServiceText.in(language).count(
                        "report.readiness.issues",
                        issues,
                        String.valueOf(issues),
                        String.valueOf(total)))
                .append("</div></div>\n");
    }

    private void appendMigrationNote(StringBuilder html, AddressReadinessAnalysis analysis) {
        // Any significance other than REVIEW_RECOMMENDED leaves the page without this banner.
        if (analysis.getMigrationSignificance() != MigrationSignificance.REVIEW_RECOMMENDED) {
            return;
        }
        html.append("<div class=\"banner banner-warning\"><strong>")
                .append(ServiceText.in(language).t("report.readiness.migrationReview"))
                .append("</strong>")
                .append("<div class=\"banner-sub\">")
                .append(ServiceText.in(language).t(
                        "report.readiness.migrationNote",
                        esc(analysis.getSchema().getLabel()),
                        EPC_REFERENCE))
                .append("</div></div>\n");
    }

    /**
     * Facts appear in a fixed order, and all six category counts are shown even when zero. The
     * migration-review row follows the same condition as appendMigrationNote, so the banner and
     * the row appear together.
     */
    private void appendSummary(StringBuilder html, AddressReadinessAnalysis analysis) {
        html.append("<section class=\"facts\">\n");
        fact(html, ServiceText.in(language).t("report.fact.sourceFile"), analysis.getSourceName());
        fact(html, ServiceText.in(language).t("report.fact.sepaFormat"), analysis.getSchema().getLabel());
        fact(html, ServiceText.in(language).t("report.fact.addressesAnalyzed"), Integer.toString(analysis.getTotalAddressOccurrences()));
        fact(html, categoryLabel(AddressReadinessCategory.STRUCTURED),
                count(analysis, AddressReadinessCategory.STRUCTURED));
        fact(html, categoryLabel(AddressReadinessCategory.HYBRID),
                count(analysis, AddressReadinessCategory.HYBRID));
        fact(html, categoryLabel(AddressReadinessCategory.INCOMPLETE_STRUCTURED),
                count(analysis, AddressReadinessCategory.INCOMPLETE_STRUCTURED));
        fact(html, categoryLabel(AddressReadinessCategory.UNSTRUCTURED_ONLY),
                count(analysis, AddressReadinessCategory.UNSTRUCTURED_ONLY));
        fact(html, categoryLabel(AddressReadinessCategory.EXCESS_ADDRESS_LINES),
                count(analysis, AddressReadinessCategory.EXCESS_ADDRESS_LINES));
        fact(html, categoryLabel(AddressReadinessCategory.NO_ADDRESS),
                count(analysis, AddressReadinessCategory.NO_ADDRESS));
        // This pass or fail row reads analysis.isXsdValid, while the validation section further
        // down reads the SchemaValidationResult's own isValid.
        fact(html, ServiceText.in(language).t("report.readiness.fact.officialXsd"), analysis.isXsdValid()
                ? ServiceText.in(language).t("report.schema.passed")
                : ServiceText.in(language).t("report.schema.failed"));
        if (analysis.getMigrationSignificance() == MigrationSignificance.REVIEW_RECOMMENDED) {
            fact(html, ServiceText.in(language).t("report.readiness.fact.migrationReview"),
                    ServiceText.in(language).t("report.readiness.recommended"));
        }
        html.append("</section>\n");
    }

    /**
     * The whole section, heading included, is skipped when no reason has a positive count.
     */
    private void appendCommonIssues(StringBuilder html, AddressReadinessAnalysis analysis) {
        List<Map.Entry<AddressReadinessReason, Integer>> ranked = rankedReasons(analysis);
        if (ranked.isEmpty()) {
            return;
        }
        html.append("<section>\n  <h2>")
                .append(ServiceText.in(language).t("report.readiness.commonIssues"))
                .append("</h2>\n");
        html.append("  <ul class=\"issues\">\n");
        for (Map.Entry<AddressReadinessReason, Integer> entry : ranked) {
            html.append("    <li>")
                    .append(ServiceText.in(language).t(
                            "report.readiness.issueCount",
                            esc(reasonLabel(entry.getKey())),
                            String.valueOf(entry.getValue())))
                    .append("</li>\n");
        }
        html.append("  </ul>\n</section>\n");
    }

    /**
     * Keeps the analysis's finding order and drops findings whose category needs no action; with
     * none left, the section and its heading are omitted.
     */
    private void appendFindings(StringBuilder html, AddressReadinessAnalysis analysis) {
        List<AddressReadinessFinding> issues = new java.util.ArrayList<>();
        for (AddressReadinessFinding finding : analysis.getFindings()) {
            if (isIssue(finding.getCategory())) {
                issues.add(finding);
            }
        }
        if (issues.isEmpty()) {
            return;
        }
        html.append("<section>\n  <h2>")
                .append(ServiceText.in(language).t("report.readiness.toReview"))
                .append("</h2>\n");
        html.append("  <table>\n");
        html.append("    <thead><tr>")
                .append("<th>").append(ServiceText.in(language).t("report.readiness.table.transaction")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.readiness.table.endToEndId")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.readiness.table.party")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.readiness.table.status")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.readiness.table.issues")).append("</th>")
                .append("</tr></thead>\n");
        html.append("    <tbody>\n");
        for (AddressReadinessFinding finding : issues) {
            html.append("      <tr>");
            html.append("<td>")
                    .append(orPlaceholder(finding.getTransactionIndex() == null
                            ? null : finding.getTransactionIndex().toString()))
                    .append("</td>");
            html.append("<td>").append(orPlaceholder(finding.getEndToEndId())).append("</td>");
            html.append("<td>").append(partyCell(finding)).append("</td>");
            html.append("<td>").append(categoryBadge(finding.getCategory())).append("</td>");
            html.append("<td>").append(issuesCell(finding)).append("</td>");
            html.append("</tr>\n");
        }
        html.append("    </tbody>\n  </table>\n</section>\n");
    }

    private void appendSchemaValidation(StringBuilder html, AddressReadinessAnalysis analysis) {
        SchemaValidationResult result = analysis.getSchemaValidation();
        // Unlike the sections above, this section is always emitted. Its outer section stays open
        // past the nested facts section and is closed on both exit paths, the early return and the
        // end of the table.
        html.append("<section>\n  <h2>")
                .append(ServiceText.in(language).t("report.heading.officialXsd"))
                .append("</h2>\n");

        html.append("<section class=\"facts\">\n");
        fact(html, ServiceText.in(language).t("report.fact.schema"), result.getSchema().getLabel());
        fact(html, ServiceText.in(language).t("report.fact.validatedFile"), analysis.getSourceName());
        fact(html, ServiceText.in(language).t("report.fact.schemaStatus"), result.isValid()
                ? ServiceText.in(language).t("report.schema.passed")
                : ServiceText.in(language).t("report.schema.failed"));
        html.append("</section>\n");

        // An invalid result adds the error banner before the findings, whether or not any findings
        // follow.
        if (!result.isValid()) {
            html.append("  <div class=\"banner banner-error\"><strong>")
                    .append(ServiceText.in(language).t("report.schemaFailed.thisFile"))
                    .append("</strong><div class=\"banner-note\">")
                    .append(ServiceText.in(language).t("report.readiness.schemaFailedNote"))
                    .append("</div></div>\n");
        }

        // With no schema findings the section ends with a short paragraph, closes the outer
        // section here and returns before the table markup.
        if (result.getFindings().isEmpty()) {
            html.append("  <p class=\"empty\">")
                    .append(ServiceText.in(language).t("report.readiness.schemaPassed"))
                    .append("</p>\n</section>\n");
            return;
        }

        html.append("  <table>\n");
        html.append("    <thead><tr>")
                .append("<th>").append(ServiceText.in(language).t("report.table.severity")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.table.line")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.table.column")).append("</th>")
                .append("<th>").append(ServiceText.in(language).t("report.table.message")).append("</th>")
                .append("</tr></thead>\n");
        html.append("    <tbody>\n");
        for (SchemaFinding f : result.getFindings()) {
            html.append("      <tr>");
            html.append("<td>").append(severityBadge(f.getSeverity())).append("</td>");
            // Line and column may be null and then show the placeholder; the message goes through
            // orPlaceholder and is therefore escaped.
            html.append("<td>").append(orPlaceholder(f.getLine() == null ? null : f.getLine().toString())).append("</td>");
            html.append("<td>").append(orPlaceholder(f.getColumn() == null ? null : f.getColumn().toString())).append("</td>");
            html.append("<td>").append(orPlaceholder(f.getMessage())).append("</td>");
            html.append("</tr>\n");
        }
        html.append("    </tbody>\n  </table>\n</section>\n");
    }

    /**
     * The disclaimer, local note and publisher line all use the writer's language, and
     * HtmlReportFooter escapes the product name itself.
     */
    private void appendFooter(StringBuilder html, AddressReadinessReport report) {
        html.append("<footer class=\"foot\">\n");
        html.append("  <p class=\"disclaimer\">")
                .append(ServiceText.in(language).t(
                        "report.readiness.disclaimer", EPC_REFERENCE))
                .append("</p>\n");
        html.append("  <p>").append(ServiceText.in(language).t("report.readiness.localNote")).append("</p>\n");
        HtmlReportFooter.appendPublisher(html, report.getProductName(), language);
        html.append("</footer>\n");
    }

    /**
     * The role label is always shown. The party name is added only when the row has neither a
     * transaction index nor a non-blank end-to-end id, so the name is what identifies the row.
     * Example: index null, id "  " and name "Alpha" give partyWithName(role, "Alpha"), while index
     * 4 with the same name gives just the role.
     */
    private String partyCell(AddressReadinessFinding finding) {
        String role = esc(finding.getRole().getDisplayLabel(language));
        boolean noTxLocator = finding.getTransactionIndex() == null && isBlank(finding.getEndToEndId());
        if (noTxLocator && !isBlank(finding.getPartyName())) {
            return ServiceText.in(language).t("report.readiness.partyWithName",
                    role,
                    esc(finding.getPartyName()));
        }
        return role;
    }

    /**
     * Joins the reason labels in list order, each one escaped. With no reasons, a NO_ADDRESS
     * finding gets the empty-address text and every other category gets the placeholder.
     * getReasons must not return null, because isEmpty is called on it directly.
     */
    private String issuesCell(AddressReadinessFinding finding) {
        List<AddressReadinessReason> reasons = finding.getReasons();
        if (!reasons.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (AddressReadinessReason reason : reasons) {
                // The separator is written only before the second and later labels, so the result
                // neither starts nor ends with "; ".
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(esc(reasonLabel(reason)));
            }
            return sb.toString();
        }
        if (finding.getCategory() == AddressReadinessCategory.NO_ADDRESS) {
            return ServiceText.in(language).t("report.readiness.emptyAddress");
        }
        return PLACEHOLDER;
    }

    /**
     * Returns the reasons with a positive count, ordered by count descending and then by enum
     * declaration order. This gives a stable order whatever the map's iteration order. Example:
     * counts 5, 2 and 2 put the 5 first, then the two 2s with the earlier-declared reason ahead.
     */
    private List<Map.Entry<AddressReadinessReason, Integer>> rankedReasons(AddressReadinessAnalysis analysis) {
        List<Map.Entry<AddressReadinessReason, Integer>> ranked = new ArrayList<Map.Entry<AddressReadinessReason, Integer>>();
        for (Map.Entry<AddressReadinessReason, Integer> entry : analysis.getReasonCounts().entrySet()) {
            // Null and zero counts are dropped before sorting; the comparator calls compareTo on
            // the values and would throw on a null.
            if (entry.getValue() != null && entry.getValue().intValue() > 0) {
                ranked.add(entry);
            }
        }
        java.util.Collections.sort(ranked, new Comparator<Map.Entry<AddressReadinessReason, Integer>>() {
            @Override
            public int compare(Map.Entry<AddressReadinessReason, Integer> left,
                               Map.Entry<AddressReadinessReason, Integer> right) {
                // Comparing right to left gives a descending count. The ordinal difference cannot
                // overflow because ordinals are small non-negative ints.
                int byCount = right.getValue().compareTo(left.getValue());
                return byCount != 0 ? byCount : left.getKey().ordinal() - right.getKey().ordinal();
            }
        });
        return ranked;
    }

    /**
     * Takes the analysis's own action-required count instead of recounting findings here.
     */
    private static int issueCount(AddressReadinessAnalysis analysis) {
        return analysis.getIssuesRequiringActionCount();
    }

    /**
     * Returns the analysis's count for that category as decimal text, ready to use as a fact
     * value.
     */
    private static String count(AddressReadinessAnalysis analysis, AddressReadinessCategory category) {
        return Integer.toString(analysis.getCategoryCount(category));
    }

    /**
     * NO_ADDRESS and any constant without its own case share the no-address label.
     */
    private String categoryLabel(AddressReadinessCategory category) {
        switch (category) {
            case STRUCTURED:
                return ServiceText.in(language).t("report.readiness.category.structured");
            case HYBRID:
                return ServiceText.in(language).t("report.readiness.category.hybrid");
            case INCOMPLETE_STRUCTURED:
                return ServiceText.in(language).t("report.readiness.category.incompleteStructured");
            case UNSTRUCTURED_ONLY:
                return ServiceText.in(language).t("report.readiness.category.unstructuredOnly");
            case EXCESS_ADDRESS_LINES:
                return ServiceText.in(language).t("report.readiness.category.excessAddressLines");
            case NO_ADDRESS:
            default:
                return ServiceText.in(language).t("report.readiness.category.noAddress");
        }
    }

    /**
     * Four reasons have their own keys; every other reason constant falls through to the
     * too-many-address-lines label.
     */
    private String reasonLabel(AddressReadinessReason reason) {
        switch (reason) {
            case MISSING_TOWN:
                return ServiceText.in(language).t("report.readiness.reason.missingTown");
            case MISSING_COUNTRY:
                return ServiceText.in(language).t("report.readiness.reason.missingCountry");
            case INVALID_COUNTRY:
                return ServiceText.in(language).t("report.readiness.reason.invalidCountry");
            case UNSTRUCTURED_ONLY:
                return ServiceText.in(language).t("report.readiness.reason.unstructuredOnly");
            default:
                return ServiceText.in(language).t("report.readiness.reason.tooManyAddressLines");
        }
    }

    /**
     * The label is escaped inside the span; the class name comes from the fixed strings in
     * categoryBadgeClass.
     */
    private String categoryBadge(AddressReadinessCategory category) {
        return "<span class=\"badge " + categoryBadgeClass(category) + "\">"
                + esc(categoryLabel(category)) + "</span>";
    }

    /**
     * STRUCTURED and HYBRID get the ok style, UNSTRUCTURED_ONLY and EXCESS_ADDRESS_LINES the error
     * style, and INCOMPLETE_STRUCTURED, NO_ADDRESS and any other category the warning style.
     */
    private static String categoryBadgeClass(AddressReadinessCategory category) {
        switch (category) {
            case STRUCTURED:
            case HYBRID:
                return "badge-ok";
            case UNSTRUCTURED_ONLY:
            case EXCESS_ADDRESS_LINES:
                return "badge-error";
            case INCOMPLETE_STRUCTURED:
            case NO_ADDRESS:
            default:
                return "badge-warning";
        }
    }

    private String severityBadge(Severity severity) {
        // Only ERROR gets the error style; every other severity uses the warning style.
        String cls = severity == Severity.ERROR ? "badge-error" : "badge-warning";
        return "<span class=\"badge " + cls + "\">" + esc(severity.getLabel(language)) + "</span>";
    }

    /**
     * Callers pass raw text, because the label is escaped here and the value goes through
     * orPlaceholder. A null or blank value renders as the dash entity, and text that is already
     * escaped would be escaped a second time.
     */
    private void fact(StringBuilder html, String label, String value) {
        html.append("  <div class=\"fact\"><span class=\"k\">").append(esc(label)).append("</span>")
                .append("<span class=\"v\">").append(orPlaceholder(value)).append("</span></div>\n");
    }

    /**
     * Whitespace-only strings count as blank, the same test orPlaceholder applies.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The output is always ready HTML: either the escaped value or the unescaped placeholder
     * entity. Example: null or "   " give the dash entity.
     */
    private static String orPlaceholder(String value) {
        if (value == null || value.trim().isEmpty()) {
            return PLACEHOLDER;
        }
        return esc(value);
    }

    /**
     * The single escaping point for this writer; it delegates to HtmlEscaper.
     */
    private static String esc(String value) {
        return HtmlEscaper.escape(value);
    }

    /**
     * These rules read the --accent and --ink custom properties, which they do not define
     * themselves, so they depend on the shared stylesheet emitted just before them.
     */
    private static String readinessCss() {
        return ".badge-ok{background:#d7f0ec;color:var(--accent);}"
                + ".banner-sub{margin-top:6px;font-weight:400;color:var(--ink);font-size:13px;}"
                + ".issues{margin:0 0 24px;padding-left:18px;color:var(--ink);}"
                + ".issues li{margin:2px 0;}"
                + "section{margin-bottom:24px;}";
    }
}
