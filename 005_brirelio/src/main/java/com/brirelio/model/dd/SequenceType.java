package com.brirelio.model.dd;

import java.util.Locale;

/**
 * SEPA direct debit sequence type. The declaration order is the order of the payment
 * information blocks in a generated file.
 */
public enum SequenceType {
    /** First collection of a recurrent mandate. */
    FRST,
    /** Recurrent collection. */
    RCUR,
    /** Final collection of a recurrent mandate. */
    FNAL,
    /** One-off collection. */
    OOFF;

    /**
     * Parses a code, ignoring case and surrounding spaces (" rcur " gives RCUR).
     *
     * @return the sequence type, or null when null, blank or unknown
     */
    public static SequenceType fromCode(String code) {
        if (code == null) {
            return null;
        }
        String cleaned = code.trim().toUpperCase(Locale.ROOT);
        for (SequenceType type : values()) {
            if (type.name().equals(cleaned)) {
                return type;
            }
        }
        return null;
    }
}
