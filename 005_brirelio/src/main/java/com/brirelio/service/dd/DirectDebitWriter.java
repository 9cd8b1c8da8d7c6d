package com.brirelio.service.dd;

import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.model.pain008.Document008;

/**
 * Writes a {@link Document008} to a pain.008 XML file, using the given
 * {@link DirectDebitVersion}. pain.008.001.02 selects its own writer; every
 * other value falls back to the default pain.008 writer.
 */
public interface DirectDebitWriter {

    void write(Document008 document, String outputFile) throws Exception;

    public static DirectDebitWriter forVersion(DirectDebitVersion version) {
        if (version == DirectDebitVersion.PAIN_008_001_02) {
            return new Pain00802Writer();
        }
        // A null version also ends here rather than throwing.
        return new Pain008Writer();
    }
}
