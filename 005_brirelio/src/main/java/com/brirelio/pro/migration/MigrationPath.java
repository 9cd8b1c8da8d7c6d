/*
 * Maps each supported SEPA pain source schema to the schema it migrates to. Both credit-transfer
 * versions lead to pain.001.001.09, and the direct-debit version leads to pain.008.001.08.
 */
package com.brirelio.pro.migration;

import com.brirelio.pro.schema.SepaSchema;

/** Supported SEPA migration paths. */
public enum MigrationPath {
    PAIN_001_001_02_TO_001_001_09(SepaSchema.PAIN_001_001_02, SepaSchema.PAIN_001_001_09),
    PAIN_001_001_03_TO_001_001_09(SepaSchema.PAIN_001_001_03, SepaSchema.PAIN_001_001_09),
    PAIN_008_001_02_TO_008_001_08(SepaSchema.PAIN_008_001_02, SepaSchema.PAIN_008_001_08);

    private final SepaSchema source;
    private final SepaSchema target;

    MigrationPath(SepaSchema source, SepaSchema target) {
        this.source = source;
        this.target = target;
    }

    public SepaSchema getSource() {
        return source;
    }

    public SepaSchema getTarget() {
        return target;
    }

    /**
     * Compares the source schemas by identity and returns the first match. A null input, or a
     * schema that is no path's source (such as pain.001.001.09), yields null.
     */
    public static MigrationPath forSource(SepaSchema sourceSchema) {
        if (sourceSchema == null) {
            return null;
        }
        for (MigrationPath path : values()) {
            if (path.source == sourceSchema) {
                return path;
            }
        }
        return null;
    }
}
