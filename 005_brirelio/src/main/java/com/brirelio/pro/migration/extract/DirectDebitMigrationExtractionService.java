/*
 * Re-extracts one direct-debit source file into a DirectDebitMigrationExtractionResult, after
 * checking that an earlier inspection still holds for the file on disk. Control runs in a fixed
 * order: argument checks, the eligibility test, a readability check, namespace re-detection, XSD
 * revalidation and finally the legacy reader. Each stage that fails returns a failure result and
 * skips the later stages. Expected problems become results rather than exceptions, and only null
 * arguments throw. The four collaborators are fixed at construction and the service holds no other
 * state.
 */
package com.brirelio.pro.migration.extract;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.MigrationSourceInspection;
import com.brirelio.pro.migration.MigrationSourceInspectionService;
import com.brirelio.pro.schema.RootNamespaceDetector;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLStreamException;

/**
 * Re-extracts direct-debit migration source data.
 *
 * Takes one inspected {@code 008.001.02} source and produces a structured
 * {@link DirectDebitMigrationExtractionResult}: an extracted document with findings, a failure or
 * a refusal.
 *
 * It accepts only a {@code MIGRATION_AVAILABLE} inspection for 008.001.02 → 008.001.08. Before
 * extraction it re-detects the namespace and revalidates the source against the source XSD, so a
 * source changed since inspection fails structurally.
 */
public final class DirectDebitMigrationExtractionService {

    private final MigrationSourceInspectionService inspectionService;
    private final RootNamespaceDetector namespaceDetector;
    private final XsdValidator validator;
    private final Pain008LegacyReader reader;

    public DirectDebitMigrationExtractionService() {
        this(new MigrationSourceInspectionService(), new RootNamespaceDetector(),
                new XsdValidator(), new Pain008LegacyReader());
    }

    /**
     * Takes each collaborator explicitly; the public no-argument constructor delegates here with
     * fresh default instances.
     */
    DirectDebitMigrationExtractionService(
            MigrationSourceInspectionService inspectionService,
            RootNamespaceDetector namespaceDetector,
            XsdValidator validator,
            Pain008LegacyReader reader) {
        this.inspectionService = inspectionService;
        this.namespaceDetector = namespaceDetector;
        this.validator = validator;
        this.reader = reader;
    }

    /**
     * Inspect-then-extract convenience. A non-eligible inspection yields an
     * {@code INELIGIBLE_INSPECTION} outcome, never an exception.
     */
    public DirectDebitMigrationExtractionResult extract(Path xmlFile) {
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }
        // Runs a fresh inspection and hands it to the two-argument overload, which still
        // re-detects the namespace and revalidates, so the file is opened several times in one
        // call.
        return extract(xmlFile, inspectionService.inspect(xmlFile));
    }

    /**
     * Extracts the source using the supplied inspection result. The inspection decides whether
     * this file may be migrated.
     */
    public DirectDebitMigrationExtractionResult extract(Path xmlFile, MigrationSourceInspection inspection) {
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }
        if (inspection == null) {
            throw new IllegalArgumentException("inspection is required");
        }
        // Path.getFileName returns null for a path with no name element, such as a root, and the
        // whole path string is then used as the name in results and messages.
        String fileName = xmlFile.getFileName() == null
                ? xmlFile.toString()
                : xmlFile.getFileName().toString();

        // Eligibility is checked before any file access, so an ineligible inspection yields a
        // result with no source schema even when the file does not exist.
        if (!isEligible(inspection)) {
            return DirectDebitMigrationExtractionResult.ineligibleInspection(fileName,
                    ServiceText.t("migration.extraction.ineligible.directDebit", fileName));
        }
        // After isEligible this is always PAIN_008_001_02, so the namespace and XSD checks below
        // run against that schema.
        SepaSchema sourceSchema = inspection.getDetectedSchema();
        MigrationPath path = inspection.getMigrationPath();

        // A missing file, a directory or a file without read permission fails here as unreadable,
        // before any parsing starts.
        if (!Files.isRegularFile(xmlFile) || !Files.isReadable(xmlFile)) {
            return unreadable(fileName, sourceSchema);
        }

        // The file now on disk must still carry the namespace that was inspected.
        final String currentNamespace;
        try {
            currentNamespace = namespaceDetector.detect(xmlFile);
        } catch (XMLStreamException source) {
            return sourceChanged(fileName, sourceSchema);
        } catch (IOException unusable) {
            return unreadable(fileName, sourceSchema);
        }
        // Any namespace other than the inspected schema's counts as a changed source, including a
        // file rewritten as a different version.
        if (!sourceSchema.getNamespaceUri().equals(currentNamespace)) {
            return sourceChanged(fileName, sourceSchema);
        }

        // Revalidation runs only after the namespace matches, so a file of a different version is
        // reported as changed rather than as invalid.
        final SchemaValidationResult revalidation;
        try {
            revalidation = validator.validate(xmlFile, sourceSchema);
        } catch (IOException unreadableWhileValidating) {
            return unreadable(fileName, sourceSchema);
        }
        // A source that fails its XSD now gets SOURCE_REVALIDATION_FAILED, so the reader only ever
        // sees files that passed validation in this same call.
        if (!revalidation.isValid()) {
            return DirectDebitMigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                    MigrationExtractionFinding.failure(MigrationFindingCode.SOURCE_REVALIDATION_FAILED,
                            ServiceText.t("migration.extraction.revalidationFailed",
                                    fileName, sourceSchema.getLabel()),
                            MigrationSourceLocation.document()),
                    ServiceText.t("migration.extraction.revalidationFailed.user",
                            fileName, sourceSchema.getLabel()));
        }

        try {
            // Only the path is passed: eligibility pins the source to PAIN_008_001_02, so no
            // version profile is chosen.
            Pain008LegacyReader.Parsed parsed = reader.read(xmlFile, path);
            return DirectDebitMigrationExtractionResult.extracted(fileName, sourceSchema, parsed.document, parsed.findings);
        } catch (IOException unreadableDuringRead) {
            return unreadable(fileName, sourceSchema);
        } catch (XMLStreamException malformedAfterGoodStartup) {
            return unexpectedStructure(fileName, sourceSchema);
        } catch (RuntimeException unexpectedShape) {
            return unexpectedStructure(fileName, sourceSchema);
        }
    }

    /**
     * True only for a {@code MIGRATION_AVAILABLE} {@code 008.001.02 → 008.001.08} inspection.
     */
    private static boolean isEligible(MigrationSourceInspection inspection) {
        // Both ends of the path are fixed: a MIGRATION_AVAILABLE inspection that targets
        // PAIN_008_001_08 from any other detected schema is still refused.
        if (inspection.getStatus() != MigrationSourceInspection.Status.MIGRATION_AVAILABLE) {
            return false;
        }
        MigrationPath path = inspection.getMigrationPath();
        return path != null
                && path.getTarget() == SepaSchema.PAIN_008_001_08
                && inspection.getDetectedSchema() == SepaSchema.PAIN_008_001_02;
    }

    /**
     * Shared by the namespace parse error and the namespace mismatch, so both report
     * SOURCE_CHANGED at document level. The user message names only the file, while the finding's
     * message also names the schema label.
     */
    private static DirectDebitMigrationExtractionResult sourceChanged(String fileName, SepaSchema sourceSchema) {
        return DirectDebitMigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                MigrationExtractionFinding.failure(MigrationFindingCode.SOURCE_CHANGED,
                        ServiceText.t("migration.extraction.sourceChanged",
                                fileName, sourceSchema.getLabel()),
                        MigrationSourceLocation.document()),
                ServiceText.t("migration.extraction.sourceChanged.user", fileName));
    }

    /**
     * Used for I/O problems at every stage, from the pre-check to the final read, so the result
     * does not show at which stage the file became unreadable.
     */
    private static DirectDebitMigrationExtractionResult unreadable(String fileName, SepaSchema sourceSchema) {
        return DirectDebitMigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                MigrationExtractionFinding.failure(MigrationFindingCode.UNREADABLE_DURING_EXTRACTION,
                        ServiceText.t("migration.extraction.unreadable", fileName),
                        MigrationSourceLocation.document()),
                ServiceText.t("migration.source.unreadable", fileName));
    }

    /**
     * Like the other helpers, builds one failure finding at document level plus a separate
     * user-facing message, both looked up through ServiceText.
     */
    private static DirectDebitMigrationExtractionResult unexpectedStructure(String fileName, SepaSchema sourceSchema) {
        return DirectDebitMigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                MigrationExtractionFinding.failure(MigrationFindingCode.UNEXPECTED_STRUCTURE,
                        ServiceText.t("migration.extraction.unexpectedStructure",
                                fileName, sourceSchema.getLabel()),
                        MigrationSourceLocation.document()),
                ServiceText.t("migration.extraction.unexpectedStructure.user",
                        fileName, sourceSchema.getLabel()));
    }
}
