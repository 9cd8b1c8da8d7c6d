package com.brirelio.pro.migration.model;

/** The direct-debit sequence types the migration carries over. */
public enum MigrationSequenceType {
    FRST,
    RCUR,
    FNAL,
    OOFF;

    /** The type for a trimmed, exact code, or {@code null} when absent or unknown. */
    public static MigrationSequenceType fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (MigrationSequenceType type : values()) {
            if (type.name().equals(code.trim())) {
                return type;
            }
        }
        return null;
    }
}
