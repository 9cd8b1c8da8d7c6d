package com.brirelio.pro.collections.imports;

/** One value an import would change: the field, its label, the value before and after. */
public final class FieldChange {

    private final ImportColumn field;
    private final String label;
    private final String before;
    private final String after;

    public FieldChange(ImportColumn field, String label, String before, String after) {
        this.field = field;
        this.label = label;
        this.before = before;
        this.after = after;
    }

    public ImportColumn getField() {
        return field;
    }

    public String getLabel() {
        return label;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }

    /** "label: before → after", an empty value shown as "—". */
    @Override
    public String toString() {
        return label + ": " + shown(before) + " \u2192 " + shown(after);
    }

    private static String shown(String value) {
        return value == null || value.trim().isEmpty() ? "\u2014" : value;
    }
}
