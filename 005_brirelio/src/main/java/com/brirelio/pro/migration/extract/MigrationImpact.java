package com.brirelio.pro.migration.extract;

/** How much a migration finding weighs on the run. */
public enum MigrationImpact {
    /** Recorded for information only. */
    INFORMATIONAL,
    /** Needs review but does not stop the migration. */
    WARNING,
    /** Stops the migration. */
    BLOCKING;

    public boolean isBlocking() {
        return this == BLOCKING;
    }
}
