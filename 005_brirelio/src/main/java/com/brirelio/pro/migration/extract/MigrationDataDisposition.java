package com.brirelio.pro.migration.extract;

/**
 * What happened to one piece of source data during re-extraction.
 */
public enum MigrationDataDisposition {
    /** Read and normalized. */
    NORMALIZED,
    /** Legible but not modelled for migration. */
    UNMODELED,
    /** Present in the source but not supported. */
    UNSUPPORTED,
    /** A data integrity concern. */
    INTEGRITY,
    /** Re-extraction failed. */
    EXTRACTION_FAILURE
}
