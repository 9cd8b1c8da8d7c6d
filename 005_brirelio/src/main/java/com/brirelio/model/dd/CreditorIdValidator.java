package com.brirelio.model.dd;

import java.math.BigInteger;
import java.util.Locale;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * SEPA creditor identifier (EPC262-08): country code, two check digits, a three-character
 * business code (not part of the check) and the national identifier; ISO 7064 MOD 97-10 over
 * national identifier + country code + check digits. Spaces are ignored; null or blank passes.
 */
public class CreditorIdValidator implements ConstraintValidator<ValidCreditorId, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return value == null || value.trim().isEmpty() || isValidCreditorId(value);
    }

    /** Whether {@code value} is a valid SEPA creditor identifier. */
    public static boolean isValidCreditorId(String value) {
        String id = value.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (!id.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{3}[A-Z0-9]{1,28}")) {
            return false;
        }
        String checked = id.substring(7) + id.substring(0, 4);
        StringBuilder digits = new StringBuilder();
        for (char c : checked.toCharArray()) {
            digits.append(Character.getNumericValue(c));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }
}
