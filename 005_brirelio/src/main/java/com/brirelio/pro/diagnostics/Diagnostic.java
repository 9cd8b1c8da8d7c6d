package com.brirelio.pro.diagnostics;

/**
 * One analysis finding carrying everything needed to display the diagnostic.
 */
public final class Diagnostic {

    private final Severity severity;

    /** 1-based CSV row (header is row 1), or null for header/global issues. */
    private final Integer row;

    /** Field or column label (e.g. {@code mandate_id}), or null if not field-specific. */
    private final String field;

    /** User-facing explanation. Never null. */
    private final String message;

    /** Optional remediation hint, or null when none. */
    private final String suggestion;

    /**
     * Only severity and message are checked; row, field and suggestion are stored as given, null
     * included, so display code must cope with null in those three.
     */
    public Diagnostic(Severity severity, Integer row, String field,
            String message, String suggestion) {
        if (severity == null) {
            throw new IllegalArgumentException("severity is required");
        }
        if (message == null) {
            throw new IllegalArgumentException("message is required");
        }
        this.severity = severity;
        this.row = row;
        this.field = field;
        this.message = message;
        this.suggestion = suggestion;
    }

    /**
     * The factories fix the severity; the same null rules apply.
     */
    public static Diagnostic error(Integer row, String field,
            String message, String suggestion) {
        return new Diagnostic(Severity.ERROR, row, field, message, suggestion);
    }

    public static Diagnostic warning(Integer row, String field,
            String message, String suggestion) {
        return new Diagnostic(Severity.WARNING, row, field, message, suggestion);
    }

    public Severity getSeverity() {
        return severity;
    }

    public Integer getRow() {
        return row;
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }

    public String getSuggestion() {
        return suggestion;
    }
}
