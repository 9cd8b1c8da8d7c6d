package com.brirelio.pro.ui;

import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.pro.mapping.ImportMapping;

import java.time.LocalDate;
import java.util.List;

/**
 * Optional capability of a generator that can generate using an
 * {@link com.brirelio.pro.mapping.ImportMapping}.
 *
 * <p>This companion interface sits beside the {@link com.brirelio.view.IGenerator}
 * contract; callers obtain it through an {@code instanceof} check, so the core
 * contract stays untouched.
 */
public interface MappedGenerationRunner {

    /**
     * Returns the source column headers of the given file. Failures propagate as
     * exceptions.
     */
    List<String> readSourceHeaders(String inputFile) throws Exception;

    /** Generates a credit-transfer file using the given mapping. */
    void generateWithMapping(String inputFile, String outputFile,
                             LocalDate collectionDate, PainVersion version,
                             ImportMapping mapping);

    /** Generates a direct-debit file using the given mapping. */
    void generateDirectDebitWithMapping(String inputFile, String outputFile,
                                        LocalDate collectionDate,
                                        DirectDebitScheme scheme,
                                        DirectDebitVersion directDebitVersion,
                                        ImportMapping mapping);

    /** Overload using {@link DirectDebitVersion#DEFAULT}. */
    default void generateDirectDebitWithMapping(String inputFile, String outputFile,
                                                LocalDate collectionDate,
                                                DirectDebitScheme scheme,
                                                ImportMapping mapping) {
        // Implementations supply only the full method; this overload fixes the version to
        // DirectDebitVersion.DEFAULT for callers that do not choose one.
        generateDirectDebitWithMapping(inputFile, outputFile, collectionDate, scheme,
                com.brirelio.model.dd.DirectDebitVersion.DEFAULT, mapping);
    }
}
