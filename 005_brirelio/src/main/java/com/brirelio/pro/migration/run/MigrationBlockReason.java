package com.brirelio.pro.migration.run;

/**
 * Why a particular document could not be migrated.
 */
public enum MigrationBlockReason {
    /** No block. */
    NONE,
    /** The document is not EPC eligible. */
    EPC_INELIGIBLE,
    /** Blocked for data preservation. */
    PRESERVATION
}
