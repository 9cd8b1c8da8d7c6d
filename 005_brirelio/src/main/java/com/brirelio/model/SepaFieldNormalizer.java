package com.brirelio.model;

import java.util.Locale;

/**
 * Normalizes the account identifiers typed by users: spaces removed, letters upper-cased, blank
 * values turned into null.
 */
public final class SepaFieldNormalizer {

    private SepaFieldNormalizer() {
    }

    /** "fr76 3000 ..." gives "FR763000..."; null or blank gives null. */
    public static String iban(String value) {
        return compact(value);
    }

    /** "bnpa fr pp" gives "BNPAFRPP"; null or blank gives null. */
    public static String bic(String value) {
        return compact(value);
    }

    private static String compact(String value) {
        if (value == null) {
            return null;
        }
        String cleaned = value.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        return cleaned.isEmpty() ? null : cleaned;
    }
}
