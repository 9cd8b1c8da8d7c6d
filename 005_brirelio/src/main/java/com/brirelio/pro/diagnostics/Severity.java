package com.brirelio.pro.diagnostics;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.UiLanguage;
import com.brirelio.service.i18n.ServiceText;

/** Whether a finding is an error ({@link #ERROR}) or a non-blocking warning ({@link #WARNING}). */
public enum Severity {
    ERROR,
    WARNING;

    /**
     * Resolves the label in the current UI language.
     */
    public String getLabel() {
        return getLabel(I18n.language());
    }

    public String getLabel(UiLanguage language) {
        // The switch is exhaustive; every new severity needs a label key here.
        return switch (this) {
            case ERROR -> ServiceText.in(language).t("report.severity.error");
            case WARNING -> ServiceText.in(language).t("report.severity.warning");
        };
    }
}
