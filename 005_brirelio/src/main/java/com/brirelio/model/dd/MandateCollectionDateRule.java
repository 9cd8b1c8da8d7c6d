package com.brirelio.model.dd;

import com.brirelio.model.i18n.ModelText;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Business rule on SEPA Direct Debit collection dates: a collection must not be
 * dated before the mandate signature date.
 */
public final class MandateCollectionDateRule {

    /** The input field carrying the date concerned (the one to correct). */
    public static final String FIELD = "mandate_signature_date";

    /**
     * @return the wording for the "collect on or after the signing" action
     */
    public static String suggestion() {
        return ModelText.t("validation.mandateCollectionDate.suggestion");
    }

    private MandateCollectionDateRule() {
    }

    /**
     * @param requestedCollectionDate the day the collection is claimed to be initiated,
     *        or null when unknown
     * @param mandateSignatureDate the raw signature date from the input, or null
     * @return the violation message, or null when the collection is not anterior
     */
    public static String violation(LocalDate requestedCollectionDate, String mandateSignatureDate) {
        // If either date is missing the rule cannot be evaluated, so it reports nothing rather
        // than a violation.
        if (requestedCollectionDate == null || mandateSignatureDate == null) {
            return null;
        }
        String sign = mandateSignatureDate.trim();
        if (sign.isEmpty()) {
            return null;
        }
        LocalDate signedOn;
        try {
            // LocalDate.parse accepts only the ISO year-month-day form. Any other layout lands in
            // the catch below.
            signedOn = LocalDate.parse(sign);
        } catch (DateTimeParseException ignored) {
            // Unparseable dates are reported by @ValidMandateSignatureDate
            return null;
        }
        // Collecting on the signature day itself is allowed. Only a strictly earlier collection
        // date is a violation.
        if (!requestedCollectionDate.isBefore(signedOn)) {
            return null;
        }
        return ModelText.t("validation.mandateCollectionDate.beforeSignature",
                requestedCollectionDate.toString(), signedOn.toString());
    }
}
