package com.brirelio.view.main;

import com.brirelio.view.i18n.Ui;

/** What the main window's status line says. */
public enum AppStatus {
    READY,
    REPORTING,
    REPORT_FAILED,
    REPORT_EXPORTED;

    /** The status line text ({@code status.<name>} in the UI bundle). */
    public String text() {
        return Ui.t("status." + name().toLowerCase(java.util.Locale.ROOT));
    }
}
