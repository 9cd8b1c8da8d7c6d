package com.brirelio.model;

/**
 * The SEPA basic Latin character set (EPC guidance): a-z A-Z 0-9 / - ? : ( ) . , ' + and space.
 * Identifiers additionally must not start or end with '/' nor contain "//".
 */
public final class SepaCharacterSet {

    private static final String PUNCTUATION = "/-?:().,'+ ";

    private SepaCharacterSet() {
    }

    /** Whether {@code c} belongs to the SEPA basic Latin set. */
    public static boolean isSepaChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || PUNCTUATION.indexOf(c) >= 0;
    }

    /** The first character of a free text outside the SEPA set, or null. */
    public static String firstUnsupportedTextChar(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Control characters are reported by firstProblematicControlChar.
            if (!isSepaChar(c) && !Character.isISOControl(c)) {
                return String.valueOf(c);
            }
        }
        return null;
    }

    /** The first character of an identifier outside the SEPA set (space included), or null. */
    public static String firstUnsupportedIdentifierChar(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == ' ' || !isSepaChar(c)) {
                return String.valueOf(c);
            }
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("/") || trimmed.endsWith("/") || trimmed.contains("//")) {
            return "/";
        }
        return null;
    }

    /** The first control character (tab, line break, ...) of a text, shown as U+XXXX, or null. */
    public static String firstProblematicControlChar(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isISOControl(c)) {
                return String.format("U+%04X", (int) c);
            }
        }
        return null;
    }
}
