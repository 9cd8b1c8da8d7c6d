/*
 * Holds the result of one address readiness analysis in immutable fields, created only through two
 * factories. completed sets Result.COMPLETED with counts, validation flags and a report path, and
 * leaves the message null. failure keeps the given result and message and zeroes or nulls every
 * other field. Consumers such as AddressReadinessSummary check getResult first and read the counts
 * only for COMPLETED outcomes.
 */
package com.brirelio.pro.ui;

/** Immutable UI-safe result from an Address Readiness Analysis attempt. */
public final class AddressReadinessOutcome {

    public enum Result {
        COMPLETED,
        UNSUPPORTED_NAMESPACE,
        MALFORMED,
        UNREADABLE,
        FAILED
    }

    private final Result result;
    /**
     * Null for completed outcomes; for failures it becomes the summary body shown to the user.
     */
    private final String message;
    private final String sourceFileName;
    private final String formatLabel;
    /**
     * A value of zero leads the summary and tiles to report that no addresses were found, and
     * gives INFO when nothing else raises a warning.
     */
    private final int addressOccurrences;
    /**
     * Any value above zero makes the completed summary a WARNING.
     */
    private final int issueOccurrences;
    private final boolean xsdValid;
    private final boolean migrationReviewRecommended;
    /**
     * Null means no report can be opened, because AddressReadinessSummary derives canOpenReport
     * from it.
     */
    private final String htmlReportPath;

    private AddressReadinessOutcome(Result result, String message, String sourceFileName, String formatLabel,
                                    int addressOccurrences, int issueOccurrences, boolean xsdValid,
                                    boolean migrationReviewRecommended, String htmlReportPath) {
        this.result = result;
        this.message = message;
        this.sourceFileName = sourceFileName;
        this.formatLabel = formatLabel;
        this.addressOccurrences = addressOccurrences;
        this.issueOccurrences = issueOccurrences;
        this.xsdValid = xsdValid;
        this.migrationReviewRecommended = migrationReviewRecommended;
        this.htmlReportPath = htmlReportPath;
    }

    public static AddressReadinessOutcome completed(String sourceFileName, String formatLabel,
                                                    int addressOccurrences, int issueOccurrences,
                                                    boolean xsdValid, boolean migrationReviewRecommended,
                                                    String htmlReportPath) {
        return new AddressReadinessOutcome(Result.COMPLETED, null, sourceFileName, formatLabel,
                addressOccurrences, issueOccurrences, xsdValid, migrationReviewRecommended, htmlReportPath);
    }

    /**
     * The message is used as the dialog body unchanged, so it should already be localized.
     */
    public static AddressReadinessOutcome failure(Result result, String message) {
        return new AddressReadinessOutcome(result, message, null, null, 0, 0, false, false, null);
    }

    public Result getResult() { return result; }
    public String getMessage() { return message; }
    public String getSourceFileName() { return sourceFileName; }
    public String getFormatLabel() { return formatLabel; }
    public int getAddressOccurrences() { return addressOccurrences; }
    public int getIssueOccurrences() { return issueOccurrences; }
    public boolean isXsdValid() { return xsdValid; }
    public boolean isMigrationReviewRecommended() { return migrationReviewRecommended; }
    public String getHtmlReportPath() { return htmlReportPath; }
}
