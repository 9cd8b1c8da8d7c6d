package com.brirelio.pro.ui;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.view.DebtorPanel;
import com.brirelio.view.InitiatingPartyPanel;
import com.brirelio.view.i18n.Ui;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Validation of the payment data entered on the {@link DebtorPanel},
 * {@link InitiatingPartyPanel} and {@link DirectDebitCreditorPanel}. Each method marks
 * or clears the problems on its panel and returns whether the input is valid.
 */
public final class PaymentDetailsValidator {

    /**
     * Country letters, two check digits, then 11 to 30 alphanumerics, so 15 to 34 characters in
     * total.
     */
    private static final String IBAN_FORMAT_PATTERN = "^[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}$";
    /**
     * Eight or eleven characters. The first location character excludes 0 and 1, the second
     * excludes O, and the three-character branch code is optional.
     */
    private static final String BIC_PATTERN = "^[A-Z]{4}[A-Z]{2}[A-Z2-9][A-NP-Z0-9]([A-Z0-9]{3})?$";
    private static final String COUNTRY_PATTERN = "^[A-Z]{2}$";
    /**
     * Country, check digits, a three-character business code, then 1 to 28 national characters.
     */
    private static final String CREDITOR_ID_PATTERN = "^[A-Z]{2}[0-9]{2}[A-Z0-9]{3}[A-Z0-9]{1,28}$";

    private PaymentDetailsValidator() {
    }

    /**
     * Validates the debtor and initiating-party fields, marking each problem
     * on its panel.
     *
     * @return {@code true} only when both panels are valid
     */
    public static boolean validateDebtor(DebtorPanel debtor, InitiatingPartyPanel initiatingParty) {
        // Every field is checked even after a failure, and the compound &= does not short-circuit,
        // so all errors on both panels are marked in one pass.
        boolean valid = true;

        if (isBlank(debtor.getName())) {
            debtor.setNameError(Ui.t("profile.validation.debtorNameRequired"));
            valid = false;
        } else {
            debtor.clearNameError();
        }

        // Spaces anywhere are removed and letters upper-cased before checking, so grouped
        // lower-case input such as "de89 3704 ..." passes the format check.
        String iban = normalizeIban(debtor.getIban());
        if (isBlank(iban)) {
            debtor.setIbanError(Ui.t("profile.validation.debtorIbanRequired"));
            valid = false;
        } else if (!iban.matches(IBAN_FORMAT_PATTERN)) {
            debtor.setIbanError(Ui.t("profile.validation.ibanFormat"));
            valid = false;
        } else if (!ibanMod97(iban)) {
            debtor.setIbanError(Ui.t("profile.validation.ibanChecksum"));
            valid = false;
        } else {
            debtor.clearIbanError();
        }

        // Only leading and trailing spaces are trimmed; a space inside a BIC fails the pattern.
        String bic = normalizeBic(debtor.getBic());
        if (isBlank(bic)) {
            debtor.setBicError(Ui.t("profile.validation.debtorBicRequired"));
            valid = false;
        } else if (!bic.matches(BIC_PATTERN)) {
            debtor.setBicError(Ui.t("profile.validation.bicFormat"));
            valid = false;
        } else {
            debtor.clearBicError();
        }

        valid &= validateAddress(debtor);

        if (isBlank(initiatingParty.getName())) {
            initiatingParty.setNameError(Ui.t("profile.validation.initiatingPartyNameRequired"));
            valid = false;
        } else {
            initiatingParty.clearNameError();
        }
        valid &= validateIdentifier(initiatingParty);
        return valid;
    }

    /**
     * Validates the initiating party's identifier: the first reported problem is shown
     * on the panel; without problems the error is cleared.
     */
    public static boolean validateIdentifier(InitiatingPartyPanel initiatingParty) {
        InitiatingPartyIdentifier identifier = initiatingParty.getIdentifier();
        // A null identifier counts as valid. When there are several problems, only the first is
        // shown.
        if (identifier == null || identifier.problems().isEmpty()) {
            initiatingParty.clearIdentifierError();
            return true;
        }
        initiatingParty.setIdentifierError(identifier.problems().get(0));
        return false;
    }

    /**
     * The postal address as one unit: all-empty is valid; any filled part makes Town
     * and Country mandatory and requires the country to be a 2-letter code.
     */
    private static boolean validateAddress(DebtorPanel debtor) {
        // Cleared first, so an address that is now complete or fully emptied drops any earlier
        // error.
        debtor.clearAddressError();
        boolean anyFilled = !isBlank(debtor.getStreet())
                || !isBlank(debtor.getBuildingNumber())
                || !isBlank(debtor.getPostcode())
                || !isBlank(debtor.getTown())
                || !isBlank(debtor.getCountry());
        if (!anyFilled) {
            return true;
        }
        boolean townMissing = isBlank(debtor.getTown());
        boolean countryMissing = isBlank(debtor.getCountry());
        if (townMissing || countryMissing) {
            // The two flags tell the panel which of Town and Country to highlight.
            debtor.setAddressError(Ui.t("profile.validation.addressIncomplete"), townMissing, countryMissing);
            return false;
        }
        // Trimmed and upper-cased for the check only, so "de" passes while the panel keeps the
        // text as entered.
        if (!debtor.getCountry().trim().toUpperCase(Locale.ROOT).matches(COUNTRY_PATTERN)) {
            debtor.setAddressError(Ui.t("profile.validation.countryCode"), false, true);
            return false;
        }
        return true;
    }

    /**
     * Validates the direct-debit creditor: name, IBAN, optional BIC and creditor identifier.
     *
     * @return {@code true} only when the creditor is fully valid
     */
    public static boolean validateCreditor(DirectDebitCreditorPanel creditor) {
        boolean valid = true;

        if (isBlank(creditor.getCreditorName())) {
            creditor.setNameError(Ui.t("profile.validation.creditorNameRequired"));
            valid = false;
        } else {
            creditor.clearNameError();
        }

        String iban = normalizeIban(creditor.getIban());
        if (isBlank(iban)) {
            creditor.setIbanError(Ui.t("profile.validation.creditorIbanRequired"));
            valid = false;
        } else if (!iban.matches(IBAN_FORMAT_PATTERN)) {
            creditor.setIbanError(Ui.t("profile.validation.ibanFormat"));
            valid = false;
        } else if (!ibanMod97(iban)) {
            creditor.setIbanError(Ui.t("profile.validation.ibanChecksum"));
            valid = false;
        } else {
            creditor.clearIbanError();
        }

        // Optional creditor BIC: blank is fine, but once entered it must be well-formed.
        String creditorBic = normalizeBic(creditor.getBic());
        if (!isBlank(creditorBic) && !creditorBic.matches(BIC_PATTERN)) {
            creditor.setBicError(Ui.t("profile.validation.bicFormat"));
            valid = false;
        } else {
            creditor.clearBicError();
        }

        // Normalized like the IBAN: all whitespace removed and letters upper-cased.
        String creditorId = creditor.getCreditorId() == null ? ""
                : creditor.getCreditorId().replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (isBlank(creditorId)) {
            creditor.setCreditorIdError(Ui.t("profile.validation.creditorIdRequired"));
            valid = false;
        } else if (!creditorId.matches(CREDITOR_ID_PATTERN)) {
            creditor.setCreditorIdError(Ui.t("profile.validation.creditorIdFormat"));
            valid = false;
        } else if (!creditorIdMod97(creditorId)) {
            creditor.setCreditorIdError(Ui.t("profile.validation.creditorIdChecksum"));
            valid = false;
        } else {
            creditor.clearCreditorIdError();
        }
        return valid;
    }

    private static String normalizeIban(String value) {
        return value == null ? "" : value.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    private static String normalizeBic(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Mod-97 check: move the leading country and check digits to the end, map letters
     * to numbers, and require the remainder to be 1. Callers pre-check the IBAN format.
     */
    private static boolean ibanMod97(String iban) {
        // The first four characters move to the end, so "AB12CDEF" becomes "CDEFAB12" before
        // letters are mapped to numbers.
        String rearranged = iban.substring(4) + iban.substring(0, 4);
        return mod97(rearranged) == 1;
    }

    /**
     * The same mod-97 over the creditor id: the 3-character business code after the
     * country and check digits is left out of the check.
     */
    private static boolean creditorIdMod97(String creditorId) {
        // Characters 4 to 6 are skipped. For example, "DE98ZZZ0999" checks "0999DE98". The pattern
        // guarantees at least 8 characters, so both substrings are in range.
        String rearranged = creditorId.substring(7) + creditorId.substring(0, 4);
        return mod97(rearranged) == 1;
    }

    /**
     * Each letter becomes two digits (A is 10, Z is 35). The resulting number easily exceeds the
     * long range, hence BigInteger. The input is already upper-case and pattern-checked, so only A
     * to Z and 0 to 9 reach here.
     */
    private static int mod97(String rearranged) {
        StringBuilder numeric = new StringBuilder();
        for (char c : rearranged.toCharArray()) {
            if (Character.isLetter(c)) {
                numeric.append(c - 'A' + 10);
            } else {
                numeric.append(c);
            }
        }
        return new BigInteger(numeric.toString()).mod(BigInteger.valueOf(97)).intValue();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
