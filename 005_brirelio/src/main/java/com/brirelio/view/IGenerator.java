package com.brirelio.view;

import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;

import java.time.LocalDate;

/**
 * Credit transfer generation is required. Direct debit is optional and has a throwing default.
 */
public interface IGenerator {

    /**
     * Generate an SCT document
     *
     * @param inputFile input file
     * @param outputFile output XML file
     * @param collectionDate requested date
     * @param version pain version to produce
     */
    void generate(String inputFile, String outputFile, LocalDate collectionDate, final PainVersion version);

    default void generate(final String inputFile, final String outputFile, final LocalDate collectionDate) {
        // The three-argument form always produces pain.001.001.02.
        generate(inputFile, outputFile, collectionDate, PainVersion.PAIN_001_001_02);
    }

    /**
     * Generate an SDD document.
     *
     * The default implementation throws {@link UnsupportedOperationException};
     * editions that support direct debit override it.
     */
    default void generateDirectDebit(final String inputFile, final String outputFile, final LocalDate collectionDate,
                                     final DirectDebitScheme scheme, final DirectDebitVersion version) {
        // The arguments are ignored and nothing is read or written before this throws.
        throw new UnsupportedOperationException("Direct debit generation is not available in this edition.");
    }

    /** Direct debit generation for the default version. */
    default void generateDirectDebit(final String inputFile, final String outputFile, final LocalDate collectionDate,
                                     final DirectDebitScheme scheme) {
        // Overriding only the five-argument method is enough, since this delegates with
        // DirectDebitVersion.DEFAULT.
        generateDirectDebit(inputFile, outputFile, collectionDate, scheme, DirectDebitVersion.DEFAULT);
    }
}
