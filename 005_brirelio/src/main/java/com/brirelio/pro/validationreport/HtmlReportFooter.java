/*
 * Appends the publisher paragraph shared by the HTML report writers: the product name is escaped
 * and, with the fixed publisher constant, filled into a localized template. The two-argument
 * overload always uses English.
 */
package com.brirelio.pro.validationreport;

import com.brirelio.i18n.UiLanguage;
import com.brirelio.service.i18n.ServiceText;

/**
 * Footer blocks for the HTML report writers.
 */
final class HtmlReportFooter {

    /**
     * Passed into the footer template as it stands, without escaping.
     */
    static final String PUBLISHER = "Example Publisher";

    private HtmlReportFooter() {
    }

    static void appendPublisher(StringBuilder html, String productName) {
        appendPublisher(html, productName, UiLanguage.ENGLISH);
    }

    static void appendPublisher(StringBuilder html, String productName, UiLanguage language) {
        html.append("  <p class=\"publisher\">")
                .append(ServiceText.in(language).t(
                        "report.footer.publisher",
                        HtmlEscaper.escape(productName),
                        PUBLISHER))
                .append("</p>\n");
    }
}
