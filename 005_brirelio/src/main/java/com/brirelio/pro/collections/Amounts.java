/*
 * Turns operator-typed amount text into a canonical string with exactly two decimals, or throws
 * IllegalArgumentException with a localized message. Checks run in this order: empty, syntax,
 * positive, upper bound.
 */
package com.brirelio.pro.collections;

import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;

/** Validates and normalizes amounts to exactly two decimals. */
public final class Amounts {

    private static final BigDecimal MAX = new BigDecimal("999999999.99");

    private Amounts() {
    }

    public static String canonical(String input) {
        // A decimal comma is swapped for a dot, so "12,5" is accepted just like "12.5".
        String value = input == null ? "" : input.trim().replace(',', '.');
        if (value.isEmpty()) {
            throw new IllegalArgumentException(ServiceText.t("collections.amount.mandatory"));
        }
        if (!value.matches("[0-9]+([.][0-9]{1,2})?")) {
            throw new IllegalArgumentException(ServiceText.t("collections.amount.invalid", input.trim()));
        }
        // setScale(2) cannot need rounding because the pattern allows at most two decimals; "12.5"
        // becomes 12.50.
        BigDecimal amount = new BigDecimal(value).setScale(2);
        // "0" and "0.00" pass the pattern, so zero is rejected here.
        if (amount.signum() <= 0) {
            throw new IllegalArgumentException(ServiceText.t("collections.amount.notPositive"));
        }
        if (amount.compareTo(MAX) > 0) {
            throw new IllegalArgumentException(ServiceText.t("collections.amount.tooLarge", "999,999,999.99"));
        }
        return amount.toPlainString();
    }
}
