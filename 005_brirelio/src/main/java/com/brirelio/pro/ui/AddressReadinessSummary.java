/*
 * Turns an analysis outcome into a dialog kind, a text body, and whether a report can be opened,
 * with all text looked up through Ui.t. of handles three cases. A null outcome becomes a generic
 * error, a non-completed result carries its own message, and a completed one gets a kind and body
 * built from its counts and flags. The static text helpers are shared with
 * AddressReadinessSummaryPanel, so the plain body and the tiles use the same wording.
 */
package com.brirelio.pro.ui;

import com.brirelio.view.AppDialogs;
import com.brirelio.view.i18n.Ui;

/** Pure mapping from an {@link AddressReadinessOutcome} to simple user guidance. */
public final class AddressReadinessSummary {

    public static String title() { return Ui.t("addressReadiness.title"); }
    static String zeroOccurrences() { return Ui.t("addressReadiness.zeroOccurrences"); }
    static String noIssues() { return Ui.t("addressReadiness.noIssues"); }
    static String actionRecommended() { return Ui.t("addressReadiness.actionRecommended"); }
    static String xsdFailedDetail() { return Ui.t("addressReadiness.xsdFailedDetail"); }

    static String reviewDetail(int issues, int total) { return Ui.t("addressReadiness.reviewDetail", issues, total); }
    static String migrationDetail(String formatLabel) { return Ui.t("addressReadiness.migrationDetail", formatLabel); }

    private final AppDialogs.Kind kind;
    private final String body;
    private final boolean canOpenReport;
    private final String reportPath;

    private AddressReadinessSummary(AppDialogs.Kind kind, String body, boolean canOpenReport, String reportPath) {
        this.kind = kind;
        this.body = body;
        this.canOpenReport = canOpenReport;
        this.reportPath = reportPath;
    }

    public static AddressReadinessSummary of(AddressReadinessOutcome outcome) {
        if (outcome == null) {
            // A null outcome is treated as a failure, so callers always receive a summary.
            return new AddressReadinessSummary(AppDialogs.Kind.ERROR, Ui.t("addressReadiness.failed"), false, null);
        }
        if (outcome.getResult() != AddressReadinessOutcome.Result.COMPLETED) {
            // Failures never offer a report, and the outcome's message becomes the body unchanged,
            // even when it is null.
            return new AddressReadinessSummary(failureKind(outcome.getResult()), outcome.getMessage(), false, null);
        }
        boolean canOpen = outcome.getHtmlReportPath() != null;
        return new AddressReadinessSummary(completedKind(outcome),
                completedBody(outcome), canOpen, outcome.getHtmlReportPath());
    }

    public AppDialogs.Kind getKind() { return kind; }
    public String getBody() { return body; }
    public boolean canOpenReport() { return canOpenReport; }
    public String getReportPath() { return reportPath; }

    /**
     * Only UNSUPPORTED_NAMESPACE maps to a warning; every other non-completed result maps to an
     * error.
     */
    private static AppDialogs.Kind failureKind(AddressReadinessOutcome.Result result) {
        return result == AddressReadinessOutcome.Result.UNSUPPORTED_NAMESPACE
                ? AppDialogs.Kind.WARNING
                : AppDialogs.Kind.ERROR;
    }

    /**
     * Any one of issues, a failed schema check or a migration recommendation gives WARNING.
     * Otherwise zero addresses gives INFO, and at least one address gives SUCCESS. For example, 0
     * addresses with 0 issues and a valid schema gives INFO, while 5 addresses with 0 issues gives
     * SUCCESS.
     */
    private static AppDialogs.Kind completedKind(AddressReadinessOutcome o) {
        // An invalid XSD must mar the overall outcome even if addresses are
        // otherwise ready.
        if (o.getIssueOccurrences() > 0 || !o.isXsdValid() || o.isMigrationReviewRecommended()) {
            return AppDialogs.Kind.WARNING;
        }
        return o.getAddressOccurrences() == 0 ? AppDialogs.Kind.INFO : AppDialogs.Kind.SUCCESS;
    }

    /**
     * Lines within a section are separated by single newlines and sections by blank lines, and the
     * migration section is added only when recommended.
     */
    private static String completedBody(AddressReadinessOutcome o) {
        StringBuilder sb = new StringBuilder();
        sb.append(Ui.t("result.file", o.getSourceFileName())).append('\n');
        sb.append(Ui.t("result.format", o.getFormatLabel())).append("\n\n");
        sb.append(Ui.t("addressReadiness.dimension")).append('\n');
        sb.append(readinessStatus(o)).append("\n\n");
        sb.append(Ui.t("result.xsd.dimension")).append('\n');
        sb.append(o.isXsdValid() ? Ui.t("result.status.passed") : Ui.t("addressReadiness.xsdFailed"));
        if (o.isMigrationReviewRecommended()) {
            sb.append("\n\n").append(Ui.t("addressReadiness.migrationRecommended")).append('\n');
            sb.append(migrationDetail(o.getFormatLabel()));
        }
        return sb.toString();
    }

    /**
     * Zero addresses is checked first, so an outcome with 0 addresses but a nonzero issue count
     * still reports zero occurrences.
     */
    private static String readinessStatus(AddressReadinessOutcome o) {
        if (o.getAddressOccurrences() == 0) {
            return zeroOccurrences();
        }
        if (o.getIssueOccurrences() == 0) {
            return noIssues();
        }
        return actionRecommended() + "\n"
                + reviewDetail(o.getIssueOccurrences(), o.getAddressOccurrences());
    }
}
