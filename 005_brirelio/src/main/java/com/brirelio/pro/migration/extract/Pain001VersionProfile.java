package com.brirelio.pro.migration.extract;

import com.brirelio.pro.schema.SepaSchema;

/**
 * Structural profile of a legacy {@code pain.001} version.
 *
 * <p>The reading profile is selected from the source schema. The two schemas differ in
 * where batch attributes live:</p>
 * <ul>
 *   <li>{@code pain.001.001.02} declares the batch booking flag and the declared batch totals
 *       at group header level ({@code GrpHdr/BtchBookg}, {@code GrpHdr/NbOfTxs},
 *       {@code GrpHdr/CtrlSum});</li>
 *   <li>{@code pain.001.001.03} declares them in each payment block ({@code PmtInf/BtchBookg},
 *       {@code PmtInf/NbOfTxs}, {@code PmtInf/CtrlSum}).</li>
 * </ul>
 *
 * <p>The reader also accepts {@code GrpHdr} and {@code PmtInf} directly under the root,
 * without the payload wrapper element.</p>
 */
public enum Pain001VersionProfile {

    V02(SepaSchema.PAIN_001_001_02, "pain.001.001.02"),
    /**
     * The payload element names differ by version. V02 wraps its content in an element literally
     * named "pain.001.001.02", while V03 uses "CstmrCdtTrfInitn". The reader matches this name
     * against the element's local name.
     */
    V03(SepaSchema.PAIN_001_001_03, "CstmrCdtTrfInitn");

    private final SepaSchema schema;

    /** The document-level payload root element name under {@code <Document>}. */
    private final String payloadElement;

    Pain001VersionProfile(SepaSchema schema, String payloadElement) {
        this.schema = schema;
        this.payloadElement = payloadElement;
    }

    public SepaSchema getSchema() {
        return schema;
    }

    public String getPayloadElement() {
        return payloadElement;
    }

    /** Whether batch booking flag and declared totals live at header level (02) rather than per group (03). */
    public boolean isHeaderLevelBatchAndTotals() {
        // Only V02 keeps these values in GrpHdr. V03 keeps them per PmtInf.
        return this == V02;
    }

    /** The profile reading documents of this source schema, or {@code null} if the schema is not a supported pain.001 family. */
    public static Pain001VersionProfile forSchema(SepaSchema schema) {
        // A null schema, or any schema without a listed profile, yields null, so callers must
        // handle null. Schemas are compared by identity.
        if (schema == null) {
            return null;
        }
        for (Pain001VersionProfile profile : values()) {
            if (profile.schema == schema) {
                return profile;
            }
        }
        return null;
    }
}
