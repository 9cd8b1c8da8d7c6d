package com.brirelio.service;

import com.brirelio.model.Document;
import com.brirelio.model.PainVersion;

/**
 * Writes a {@link Document} to a pain.001 XML file, using the given
 * {@link PainVersion}. Resolution only distinguishes 09 from 03, with every
 * remaining value, including {@code null}, falling back to 02.
 */
public interface PainWriter {

    void write(Document document, String outputFile) throws Exception;

    public static PainWriter forVersion(PainVersion version) {
        // Enum constants are compared by identity, so a null version fails both checks without
        // throwing. Any new version needs its own branch here.
        if (version == PainVersion.PAIN_001_001_09) {
            return new Pain09Writer();
        }
        if (version == PainVersion.PAIN_001_001_03) {
            return new Pain03Writer();
        }
        return new Pain02Writer();
    }
}
