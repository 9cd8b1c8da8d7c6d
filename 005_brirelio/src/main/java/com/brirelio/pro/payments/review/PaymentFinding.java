/*
 * Carries one message from payment analysis: its severity, its kind, the line it concerns and its
 * text. PaymentReview reads severity and kind to decide whether a batch has errors or needs a
 * duplicate acknowledgement. Severity also supplies the label used when a finding is printed.
 */
package com.brirelio.pro.payments.review;

import com.brirelio.service.i18n.ServiceText;

/** Message d'analyse. */
public final class PaymentFinding {
    public enum Severity {
        ERROR,
        WARNING,
        INFO;

        /**
         * INFO is served by the default branch, so every severity gets a label.
         */
        public String getLabel() {
            switch (this) {
                case ERROR:
                    return ServiceText.t("payments.review.severity.error");
                case WARNING:
                    return ServiceText.t("payments.review.severity.warning");
                default:
                    return ServiceText.t("payments.review.severity.info");
            }
        }
    }

    /**
     * Only POSSIBLE_DUPLICATE is read elsewhere in this package, by
     * PaymentReview.requiresDuplicateAcknowledgement.
     */
    public enum Kind {
        VALIDATION,
        POSSIBLE_DUPLICATE,
        CHANGED_BANK_DETAILS,
        AMOUNT_CHANGE,
        BATCH_CHANGE,
        GUIDANCE
    }

    private final Severity severity;
    private final Kind kind;
    private final String lineId;
    private final String message;

    public PaymentFinding(Severity severity, Kind kind, String lineId, String message) {
        this.severity = severity;
        this.kind = kind;
        this.lineId = lineId;
        this.message = message;
    }

    public Severity getSeverity() {
        return severity;
    }

    public Kind getKind() {
        return kind;
    }

    public String getLineId() {
        return lineId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Prints the severity label, then ": ", then the message; a null severity throws
     * NullPointerException.
     */
    @Override
    public String toString() {
        return severity.getLabel() + ": " + message;
    }
}
