package com.brirelio.model.dd;

import java.util.Locale;

/**
 * SEPA Direct Debit scheme: CORE or B2B.
 */
public enum DirectDebitScheme {
    CORE,
    B2B;

    /**
     * Parses an optional input value. Null or blank input yields null (no explicit
     * scheme). Unknown values return null so the caller can reject them explicitly.
     */
    public static DirectDebitScheme fromCode(String code) {
        if (code == null) {
            return null;
        }
        // Matching ignores case and surrounding spaces, so " b2b " gives B2B. Blank input matches
        // no name and returns null.
        String cleaned = code.trim().toUpperCase(Locale.ROOT);
        for (DirectDebitScheme scheme : values()) {
            if (scheme.name().equals(cleaned)) {
                return scheme;
            }
        }
        return null;
    }
}
