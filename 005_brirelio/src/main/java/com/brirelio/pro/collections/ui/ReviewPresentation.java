/*
 * Turns a CollectionReview or CollectionComparison into status text, theme colour keys and summary
 * lines for the collection screen. canGenerate decides whether generation is allowed. Findings are
 * tied back to review lines through their line id by a linear search in line. paymentLabel and
 * mandateOf both use that lookup to describe or locate the payment a finding refers to.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.review.CollectionComparison;
import com.brirelio.pro.collections.review.CollectionReview;
import com.brirelio.pro.collections.review.ReviewFinding;
import com.brirelio.view.i18n.Ui;

import java.math.BigDecimal;

/** Pure review wording and decisions used by the collection screen. */
final class ReviewPresentation {
    private ReviewPresentation() {
    }

    static String duplicateAcknowledgement() {
        return Ui.t("collections.presentation.duplicateAcknowledgement");
    }

    /**
     * Requires a non-null review with no errors, plus an acknowledgement only when the review asks
     * for one. For example, no errors with an acknowledgement required but not given returns
     * false.
     */
    static boolean canGenerate(CollectionReview review, boolean duplicateAcknowledged) {
        return review != null && !review.hasErrors()
                && (duplicateAcknowledged || !review.requiresDuplicateAcknowledgement());
    }

    /**
     * Errors outrank warnings, and only the count of the more severe kind is shown. For example, 2
     * errors and 5 warnings give the error text with 2.
     */
    static String status(CollectionReview review) {
        int errors = review.findings(ReviewFinding.Severity.ERROR).size();
        int warnings = review.findings(ReviewFinding.Severity.WARNING).size();
        if (errors > 0) return Ui.count("collections.presentation.status.errors", errors);
        if (warnings > 0) {
            return Ui.count("collections.presentation.status.warnings", warnings);
        }
        return Ui.t("collections.presentation.status.ready");
    }

    /**
     * Returns a bare theme key name, with the same precedence as status: error, then warning, then
     * success.
     */
    static String statusColorKey(CollectionReview review) {
        if (review.hasErrors()) return "App.errorColor";
        return review.findings(ReviewFinding.Severity.WARNING).isEmpty()
                ? "App.successColor" : "App.warningColor";
    }

    static String creditorLine(CollectionReview review) {
        if (review.getCreditorName() == null) return Ui.t("collections.presentation.creditorNotFound");
        return Ui.t("collections.presentation.creditorLine", review.getCreditorName(),
                String.valueOf(review.getCreditorId()),
                CollectionsFormat.maskIban(review.getCreditorIban()));
    }

    static String collectionLine(CollectionReview review) {
        return Ui.t("collections.presentation.collectionLine",
                CollectionsFormat.date(review.getCollectionDate()),
                String.valueOf(review.getScheme()),
                review.getVersion() == null ? "" : review.getVersion().getSchemaId());
    }

    static String totalsLine(CollectionReview review) {
        return Ui.count("collections.presentation.totals",
                review.getPaymentCount(), CollectionsFormat.euros(review.getTotal()));
    }

    static String comparisonLine(CollectionComparison comparison) {
        return Ui.t("collections.presentation.comparison",
                String.valueOf(comparison.getSourceName()),
                CollectionsFormat.date(comparison.getSourceCollectionDate()),
                payments(comparison.getPreviousCount()),
                CollectionsFormat.euros(comparison.getPreviousTotal()),
                payments(comparison.getCurrentCount()),
                CollectionsFormat.euros(comparison.getCurrentTotal()),
                signed(comparison.getTotalDifference()),
                comparison.count(CollectionComparison.Change.ADDED),
                comparison.count(CollectionComparison.Change.NOT_INCLUDED),
                comparison.count(CollectionComparison.Change.CHANGED));
    }

    /**
     * There are three cases. A finding with no line id gets the generic collection-level label,
     * and an id matching no line gives an empty string. Otherwise the label is the customer name,
     * followed by " · " and the mandate reference when that reference is non-empty.
     */
    static String paymentLabel(CollectionReview review, ReviewFinding finding) {
        CollectionReview.Line line = line(review, finding.getLineId());
        if (line == null) {
            return finding.getLineId() == null
                    ? Ui.t("collections.presentation.collectionFinding") : "";
        }
        return line.getMandateReference() == null || line.getMandateReference().isEmpty()
                ? line.getCustomerName() : line.getCustomerName() + " · " + line.getMandateReference();
    }

    static String mandateOf(CollectionReview review, ReviewFinding finding) {
        // Unlike paymentLabel, this accepts a null finding and then returns null.
        CollectionReview.Line line = line(review, finding == null ? null : finding.getLineId());
        return line == null ? null : line.getMandateId();
    }

    static String signed(BigDecimal amount) {
        if (amount == null) return "";
        // Only a positive amount gets a "+" prefix; zero and negative amounts are formatted with
        // nothing added. For example, 12.50 becomes "+" followed by the euro text for 12.50.
        return (amount.signum() > 0 ? "+" : "") + CollectionsFormat.euros(amount);
    }

    static String payments(int count) {
        return Ui.count("collections.presentation.payments", count);
    }

    /**
     * Returns the first line whose id matches; a null id matches nothing.
     */
    private static CollectionReview.Line line(CollectionReview review, String lineId) {
        if (lineId == null) return null;
        for (CollectionReview.Line line : review.getLines()) {
            if (lineId.equals(line.getLineId())) return line;
        }
        return null;
    }
}
