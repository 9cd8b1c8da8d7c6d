package com.brirelio.pro.migration.convert;

/**
 * Options for the conversion service.
 *
 * <p>A caller supplies the destination path and whether an existing file may be
 * replaced.</p>
 */
public final class ConversionOptions {

    /**
     * When false, an existing destination stops conversion with DESTINATION_ALREADY_EXISTS. When
     * true, the final move may replace it.
     */
    private final boolean overwriteExisting;

    private ConversionOptions(boolean overwriteExisting) {
        this.overwriteExisting = overwriteExisting;
    }

    /** Defaults: never overwrite an existing destination. */
    public static ConversionOptions defaults() {
        return new ConversionOptions(false);
    }

    /** Explicit opt-in: an existing destination may be replaced. */
    public static ConversionOptions overwriteExisting() {
        return new ConversionOptions(true);
    }

    public boolean isOverwriteExisting() {
        return overwriteExisting;
    }
}
