/*
 * Renders a signed BigDecimal, or its text form, as a grouped amount followed by the currency
 * code, choosing grouping and decimal separators by UI language. Null or blank input gives null,
 * and text that is not a number makes the BigDecimal constructor throw NumberFormatException.
 */
package com.brirelio.pro.format;

import com.brirelio.i18n.UiLanguage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats decimal amounts for users while preserving the signed decimal value
 * supplied by the caller.
 */
public final class HumanReadableMoneyFormatter {

    public static final String EUR = "EUR";

    private static final String PATTERN = "#,##0.00";

    private HumanReadableMoneyFormatter() {}

    public static String format(String amount, String currencyCode) {
        return format(amount, currencyCode, UiLanguage.ENGLISH);
    }

    public static String format(String amount, String currencyCode, UiLanguage language) {
        if (amount == null || amount.trim().isEmpty()) {
            return null;
        }
        return format(new BigDecimal(amount.trim()), currencyCode, language);
    }

    public static String format(BigDecimal amount, String currencyCode) {
        return format(amount, currencyCode, UiLanguage.ENGLISH);
    }

    public static String format(BigDecimal amount, String currencyCode, UiLanguage language) {
        if (amount == null) {
            return null;
        }
        // Rounding is set to UNNECESSARY and the fraction width to at least the amount's
        // significant scale, so no digit is dropped: "1234.5" strips to scale 1, max(2, 1) = 2,
        // giving "1,234.50 EUR"; "0.125" keeps scale 3 and gives "0.125 EUR".
        DecimalFormat format = new DecimalFormat(PATTERN, symbols(language));
        format.setRoundingMode(RoundingMode.UNNECESSARY);
        // stripTrailingZeros can give a negative scale, e.g. 1E+3 has scale -3, and the max with 2
        // turns that into "1,000.00".
        int scale = Math.max(2, amount.stripTrailingZeros().scale());
        format.setMaximumFractionDigits(scale);
        return format.format(amount) + " " + currencyCode;
    }

    /**
     * A null language falls back to English, and starting from Locale.ROOT means only the two
     * separators differ between languages.
     */
    private static DecimalFormatSymbols symbols(UiLanguage language) {
        UiLanguage actual = language == null ? UiLanguage.ENGLISH : language;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        switch (actual) {
            case SPANISH:
            case GERMAN:
                symbols.setGroupingSeparator('.');
                symbols.setDecimalSeparator(',');
                break;
            case FRENCH:
                // French groups with a non-breaking space, so an amount is not split across lines.
                symbols.setGroupingSeparator('\u00A0');
                symbols.setDecimalSeparator(',');
                break;
            case ENGLISH:
            default:
                symbols.setGroupingSeparator(',');
                symbols.setDecimalSeparator('.');
                break;
        }
        return symbols;
    }
}
