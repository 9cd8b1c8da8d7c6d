package com.brirelio.model.dd;

/**
 * Output version for generated SEPA Direct Debit pain.008 files. The default is
 * {@code pain.008.001.08}.
 */
public enum DirectDebitVersion {

    /** pain.008.001.08 (default). */
    PAIN_008_001_08("08", "pain.008.001.08"),
    /** pain.008.001.02. */
    PAIN_008_001_02("02", "pain.008.001.02");

    /**
     * fromCodeOrDefault returns this when the input is null or unrecognized.
     */
    public static final DirectDebitVersion DEFAULT = PAIN_008_001_08;

    private final String code;
    private final String schemaId;

    DirectDebitVersion(String code, String schemaId) {
        this.code = code;
        this.schemaId = schemaId;
    }

    /**
     * @return the short version code (e.g. "08")
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the ISO schema identifier (e.g. "pain.008.001.08")
     */
    public String getSchemaId() {
        return schemaId;
    }

    /**
     * Parses a version from the short code or the full schema id.
     *
     * @param code the raw value, possibly null
     * @return the version, or null when unknown
     */
    public static DirectDebitVersion fromCode(String code) {
        if (code == null) {
            return null;
        }
        String trimmed = code.trim();
        for (DirectDebitVersion version : values()) {
            // The short code must match exactly after trimming, while the schema id ignores case.
            // "PAIN.008.001.02" matches, but "2" does not.
            if (version.code.equals(trimmed) || version.schemaId.equalsIgnoreCase(trimmed)) {
                return version;
            }
        }
        return null;
    }

    /**
     * Resolves the effective version, defaulting to {@link #DEFAULT}.
     *
     * @param code the raw value, possibly null
     * @return the version to generate
     */
    public static DirectDebitVersion fromCodeOrDefault(String code) {
        DirectDebitVersion version = fromCode(code);
        // Unknown input falls back to DEFAULT without any error. Callers that must reject bad
        // values should use fromCode.
        return version != null ? version : DEFAULT;
    }
}
