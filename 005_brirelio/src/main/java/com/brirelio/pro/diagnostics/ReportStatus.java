package com.brirelio.pro.diagnostics;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.UiLanguage;
import com.brirelio.service.i18n.ServiceText;

/** Overall outcome of a validation report: a file with errors is failed; warnings-only is passed-with-warnings. */
public enum ReportStatus {
    PASSED,
    PASSED_WITH_WARNINGS,
    FAILED;

    /**
     * Resolves the label in the current UI language.
     */
    public String getLabel() {
        return getLabel(I18n.language());
    }

    public String getLabel(UiLanguage language) {
        // The switch is exhaustive, so adding a constant will not compile until its label case is
        // added.
        return switch (this) {
            case PASSED -> ServiceText.in(language).t("report.status.passed");
            case PASSED_WITH_WARNINGS -> ServiceText.in(language).t("report.status.passedWithWarnings");
            case FAILED -> ServiceText.in(language).t("report.status.failed");
        };
    }
}
