package com.brirelio.model;

/**
 * Output version for generated SEPA credit transfer pain.001 files.
 */
public enum PainVersion {

    /** pain.001.001.02. */
    PAIN_001_001_02("02", "pain.001.001.02"),
    /** pain.001.001.03. */
    PAIN_001_001_03("03", "pain.001.001.03"),
    /** pain.001.001.09. */
    PAIN_001_001_09("09", "pain.001.001.09");

    private final String code;
    private final String schemaId;

    PainVersion(String code, String schemaId) {
        this.code = code;
        this.schemaId = schemaId;
    }

    /** @return the short version code (e.g. "03") */
    public String getCode() {
        return code;
    }

    /** @return the ISO schema identifier (e.g. "pain.001.001.03") */
    public String getSchemaId() {
        return schemaId;
    }
}
