package com.brirelio.pro.migration.model;

/** A source element name with its text value, kept in document order. */
public final class MigrationNamedValue {

    private final String name;
    private final String value;

    public MigrationNamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
