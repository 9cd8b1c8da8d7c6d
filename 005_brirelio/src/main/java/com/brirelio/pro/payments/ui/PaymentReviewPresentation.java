/*
 * Turns a PaymentReview into the texts the review dialog shows and decides whether export may go
 * ahead. canGenerate and blockedReason test the same conditions, so blockedReason is null exactly
 * when canGenerate is true; the dialog uses the pair for the generate button's state and tooltip.
 * isCurrent checks whether a review still matches the batch, debtor profile and beneficiaries it
 * describes. Every member is static and the class cannot be instantiated.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.payments.review.BankDetailChange;
import com.brirelio.pro.payments.review.PaymentComparison;
import com.brirelio.pro.payments.review.PaymentFinding;
import com.brirelio.pro.payments.review.PaymentReview;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.view.i18n.Ui;

import java.util.Objects;

/** User-facing texts and staleness checks for the payment review UI. */
final class PaymentReviewPresentation {
    private PaymentReviewPresentation() {}

    static String duplicateAcknowledgement() {
        return Ui.t("payments.review.duplicateAcknowledgement");
    }

    static String bankDetailConfirmation() {
        return Ui.t("payments.review.bankDetailConfirmation");
    }

    /**
     * True only with a review that has no errors and gives each acknowledgement the review
     * requires. A requirement the review does not have is ignored, whatever its box says.
     */
    static boolean canGenerate(final PaymentReview review, final boolean duplicateAcknowledged,
                               final boolean bankDetailsConfirmed) {
        return review != null && !review.hasErrors()
                && (duplicateAcknowledged || !review.requiresDuplicateAcknowledgement())
                && (bankDetailsConfirmed || !review.requiresBankDetailConfirmation());
    }

    /**
     * Checks in a fixed order and returns the first reason found: no review, errors, unconfirmed
     * bank details, then unacknowledged duplicate. With both boxes required and unticked, the
     * bank-details reason wins.
     */
    static String blockedReason(final PaymentReview review, final boolean duplicateAcknowledged,
                                final boolean bankDetailsConfirmed) {
        if (review == null) return Ui.t("payments.review.blocked.notReviewed");
        if (review.hasErrors()) return Ui.t("payments.review.blocked.errors");
        if (review.requiresBankDetailConfirmation() && !bankDetailsConfirmed) {
            return Ui.t("payments.review.blocked.bankDetails");
        }
        if (review.requiresDuplicateAcknowledgement() && !duplicateAcknowledged) {
            return Ui.t("payments.review.blocked.duplicate");
        }
        return null;
    }

    /**
     * Errors take priority over warnings; for example, 2 errors and 5 warnings give the errors
     * text with a count of 2.
     */
    static String status(final PaymentReview review) {
        int errors = review.findings(PaymentFinding.Severity.ERROR).size();
        int warnings = review.findings(PaymentFinding.Severity.WARNING).size();
        if (errors > 0) return Ui.count("payments.review.status.errors", errors);
        if (warnings > 0) return Ui.count("payments.review.status.warnings", warnings);
        return Ui.t("payments.review.status.ready");
    }

    /**
     * Returns a UIManager key name, which the dialog uses as a FlatLaf colour reference.
     */
    static String statusColorKey(final PaymentReview review) {
        if (review.hasErrors()) return "App.errorColor";
        return review.findings(PaymentFinding.Severity.WARNING).isEmpty()
                ? "App.successColor" : "App.warningColor";
    }

    /**
     * The profile name is prefixed only when present and different from the debtor name: profile P
     * with debtor D gives "P · D · masked IBAN", and profile D gives "D · masked IBAN". With no
     * debtor name, a not-found text replaces the whole line.
     */
    static String companyLine(final PaymentReview review) {
        if (review.getDebtorName() == null) return Ui.t("payments.review.debtorNotFound");
        String profile = review.getCompanyProfileName();
        return (profile == null || profile.equals(review.getDebtorName()) ? "" : profile + " \u00b7 ")
                + review.getDebtorName() + " \u00b7 " + PaymentsFormat.maskIban(review.getDebtorIban());
    }

    static String batchLine(final PaymentReview review) {
        return Ui.t("payments.review.batchLine", PaymentsFormat.date(review.getExecutionDate()),
                PaymentsFormat.format(review.getVersion()));
    }

    static String totalsLine(final PaymentReview review) {
        return Ui.count("payments.review.totalsLine", review.getPaymentCount(),
                PaymentsFormat.euros(review.getTotal()));
    }

    static String comparisonLine(final PaymentComparison comparison) {
        return Ui.t("payments.review.comparison", comparison.getSourceName(),
                PaymentsFormat.date(comparison.getSourceExecutionDate()),
                payments(comparison.getPreviousCount()), PaymentsFormat.euros(comparison.getPreviousTotal()),
                payments(comparison.getCurrentCount()), PaymentsFormat.euros(comparison.getCurrentTotal()),
                PaymentsFormat.signed(comparison.getTotalDifference()),
                comparison.count(PaymentComparison.Change.ADDED),
                comparison.count(PaymentComparison.Change.NOT_INCLUDED),
                comparison.count(PaymentComparison.Change.CHANGED));
    }

    static String bankDetailHeading(final PaymentReview review) {
        int count = review.getBankDetailChanges().size();
        return Ui.count("payments.review.bankDetailHeading", count);
    }

    /**
     * Builds newline-separated lines: the beneficiary name first, then the IBAN change or the
     * current IBAN, a BIC line only when the BIC changed, and finally the last paid batch with its
     * export time, with no trailing newline. The dialog depends on the first newline ending the
     * name.
     */
    static String bankDetailText(final BankDetailChange change) {
        StringBuilder text = new StringBuilder(change.getBeneficiaryName()).append('\n');
        if (change.isIbanChanged()) {
            text.append(Ui.t("payments.review.bankDetail.ibanChanged",
                    PaymentsFormat.groupedIban(change.getPreviousIban()),
                    PaymentsFormat.groupedIban(change.getCurrentIban()))).append('\n');
        } else {
            text.append(Ui.t("payments.review.bankDetail.ibanUnchanged",
                    PaymentsFormat.groupedIban(change.getCurrentIban()))).append('\n');
        }
        if (change.isBicChanged()) {
            text.append(Ui.t("payments.review.bankDetail.bicChanged",
                    PaymentsFormat.bic(change.getPreviousBic()),
                    PaymentsFormat.bic(change.getCurrentBic()))).append('\n');
        }
        text.append(Ui.t("payments.review.bankDetail.lastPaid", change.getExportBatchName(),
                PaymentsFormat.timestamp(change.getExportedAt())));
        return text.toString();
    }

    /**
     * A finding without a line ID is labelled batch-level; a line ID that matches no review line
     * gives an empty label.
     */
    static String paymentLabel(final PaymentReview review, final PaymentFinding finding) {
        PaymentReview.Line line = line(review, finding.getLineId());
        if (line == null) return finding.getLineId() == null ? Ui.t("payments.review.batchLevel") : "";
        return line.getBeneficiaryName();
    }

    static String payments(final int count) {
        return Ui.count("payments.count.payments", count);
    }

    static String warnings(final int count) {
        return Ui.count("payments.count.warnings", count);
    }

    /**
     * False when the review belongs to another batch, the batch's update stamp differs, the debtor
     * name or IBAN differs from the company profile, or any line's beneficiary is missing or has a
     * different name, IBAN or BIC. With no company profile, the review is current only if it also
     * has no debtor name.
     */
    static boolean isCurrent(final PaymentReview review, final PaymentBatch batch,
                             final PaymentsWorkspace workspace, final DebtorProfile company) {
        if (review == null || batch == null || !review.getBatchId().equals(batch.getId())
                || review.getBatchUpdatedAt() != batch.getUpdatedAt()) return false;
        if (company == null ? review.getDebtorName() != null
                : !Objects.equals(company.getDebtorName(), review.getDebtorName())
                        || !Objects.equals(company.getIban(), review.getDebtorIban())) return false;
        for (PaymentReview.Line line : review.getLines()) {
            Beneficiary beneficiary = workspace.findBeneficiary(line.getBeneficiaryId());
            if (beneficiary == null || !Objects.equals(beneficiary.getName(), line.getBeneficiaryName())
                    || !Objects.equals(beneficiary.getIban(), line.getIban())
                    || !Objects.equals(beneficiary.getBic(), line.getBic())) return false;
        }
        return true;
    }

    /**
     * Linear scan returning the first line with the given ID, or null for a null ID or no match.
     */
    private static PaymentReview.Line line(final PaymentReview review, final String lineId) {
        if (lineId == null) return null;
        for (PaymentReview.Line line : review.getLines()) {
            if (lineId.equals(line.getLineId())) return line;
        }
        return null;
    }
}
