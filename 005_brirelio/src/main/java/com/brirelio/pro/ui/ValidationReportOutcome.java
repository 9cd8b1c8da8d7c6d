/*
 * Holds the result of one validation report run and can only be created through the success or
 * failure factories. A failure carries just a message, with a null HTML path, a null status label
 * and zero counts. A success also carries the HTML path, a status label and error and warning
 * counts. The action checks isSuccess first and then reads either getMessage or the HTML path and
 * status label.
 */
package com.brirelio.pro.ui;

public final class ValidationReportOutcome {

    private final boolean success;
    private final String htmlPath;
    private final String statusLabel;
    private final int errorCount;
    private final int warningCount;
    private final String message;

    private ValidationReportOutcome(boolean success,
                                    String htmlPath,
                                    String statusLabel,
                                    int errorCount,
                                    int warningCount,
                                    String message) {
        this.success = success;
        this.htmlPath = htmlPath;
        this.statusLabel = statusLabel;
        this.errorCount = errorCount;
        this.warningCount = warningCount;
        this.message = message;
    }

    public static ValidationReportOutcome success(String htmlPath,
                                                  String statusLabel,
                                                  int errorCount,
                                                  int warningCount,
                                                  String message) {
        return new ValidationReportOutcome(true, htmlPath, statusLabel, errorCount, warningCount, message);
    }

    public static ValidationReportOutcome failure(String message) {
        // A failure has no HTML path, so callers must check isSuccess before using getHtmlPath.
        return new ValidationReportOutcome(false, null, null, 0, 0, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public String getMessage() {
        return message;
    }
}
