/*
 * Holds the immutable result of validating an external XML file against its schema, created only
 * through three factories. of carries just a result and message, valid adds the file name and
 * format label, and invalid also adds the error count and report path.
 * ExternalXmlValidationResultPanel shows tiles only when the result is VALID or INVALID and both
 * the file name and format label are set.
 */
package com.brirelio.pro.ui;

public final class ExternalXmlValidationOutcome {
    public enum Result { VALID, INVALID, UNSUPPORTED_NAMESPACE, MALFORMED, UNREADABLE, FAILED }

    private final Result result;
    private final String message;
    private final int errorCount;
    /**
     * Only invalid sets this; the other factories leave it null.
     */
    private final String htmlReportPath;
    private final String fileName;
    private final String formatLabel;

    private ExternalXmlValidationOutcome(Result result, String message, int errorCount, String htmlReportPath,
                                         String fileName, String formatLabel) {
        this.result = result;
        this.message = message;
        this.errorCount = errorCount;
        this.htmlReportPath = htmlReportPath;
        this.fileName = fileName;
        this.formatLabel = formatLabel;
    }

    /**
     * Any result can be passed here, including VALID or INVALID, but without a file name these are
     * shown as plain messages.
     */
    public static ExternalXmlValidationOutcome of(Result result, String message) {
        return new ExternalXmlValidationOutcome(result, message, 0, null, null, null);
    }

    public static ExternalXmlValidationOutcome valid(String message, String fileName, String formatLabel) {
        return new ExternalXmlValidationOutcome(
                Result.VALID, message, 0, null, fileName, formatLabel);
    }

    public static ExternalXmlValidationOutcome invalid(String message, int errorCount, String htmlReportPath,
                                                       String fileName, String formatLabel) {
        return new ExternalXmlValidationOutcome(
                Result.INVALID, message, errorCount, htmlReportPath, fileName, formatLabel);
    }

    public Result getResult() { return result; }
    public String getMessage() { return message; }
    public int getErrorCount() { return errorCount; }
    public String getHtmlReportPath() { return htmlReportPath; }
    // Null for the message-only factory.
    public String getFileName() { return fileName; }
    public String getFormatLabel() { return formatLabel; }
}
