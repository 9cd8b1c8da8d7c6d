package com.brirelio.pro.migration.run;

/** How a migration result is presented: its banner and dialog tone. */
public enum MigrationSeverity {
    /** Converted. */
    SUCCESS,
    /** Converted with review items, or a source the user has to look at. */
    ATTENTION,
    /** Nothing to do. */
    NEUTRAL,
    /** Nothing was written because of a failure or a block. */
    CRITICAL
}
