package com.brirelio.pro.migration.run;

/**
 * Per-run options supplied at the transformation boundary: a single switch to overwrite
 * existing output.
 */
public final class MigrationRunOptions {

    /**
     * With defaults(), overwrite is false, so existing output is overwritten only after
     * overwriteExisting() or of(true).
     */
    private final boolean overwrite;

    private MigrationRunOptions(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public static MigrationRunOptions defaults() {
        return new MigrationRunOptions(false);
    }

    public static MigrationRunOptions overwriteExisting() {
        return new MigrationRunOptions(true);
    }

    public static MigrationRunOptions of(boolean overwrite) {
        return new MigrationRunOptions(overwrite);
    }

    public boolean isOverwrite() {
        return overwrite;
    }
}
