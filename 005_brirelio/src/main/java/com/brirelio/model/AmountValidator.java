package com.brirelio.model;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Amount as typed in the input: a dot or a comma as decimal separator, strictly above zero, at
 * most two decimals and at most 999999999.99 (the SEPA maximum).
 */
public class AmountValidator implements ConstraintValidator<ValidAmount, String> {

    private static final BigDecimal MAX = new BigDecimal("999999999.99");

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        try {
            BigDecimal amount = new BigDecimal(value.trim().replace(',', '.'));
            return amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2 && amount.compareTo(MAX) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
