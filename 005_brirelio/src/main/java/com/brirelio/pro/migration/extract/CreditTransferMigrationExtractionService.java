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
 * Re-extracts credit-transfer migration source data.
 *
 * One call turns one inspected source file of a supported credit-transfer source version into
 * either an extracted document with structured findings or a structured failure or refusal
 * ({@link MigrationExtractionResult}).
 *
 * The input is a {@link MigrationSourceInspection}. The service extracts only from a
 * {@code MIGRATION_AVAILABLE} inspection with {@code PAIN_001_001_09} as target, selecting the
 * reader profile through {@link Pain001VersionProfile}. Before extraction it re-detects the
 * namespace and revalidates the source against the source XSD, so a source changed since
 * inspection fails structurally.
 */
public final class CreditTransferMigrationExtractionService {

    private final MigrationSourceInspectionService inspectionService;
    private final RootNamespaceDetector namespaceDetector;
    private final XsdValidator validator;
    private final Pain001LegacyReader reader;

    public CreditTransferMigrationExtractionService() {
        this(new MigrationSourceInspectionService(), new RootNamespaceDetector(),
                new XsdValidator(), new Pain001LegacyReader());
    }

    /**
     * Collaborators are not null-checked here, so a null one fails only when it is first used.
     */
    CreditTransferMigrationExtractionService(
            MigrationSourceInspectionService inspectionService,
            RootNamespaceDetector namespaceDetector,
            XsdValidator validator,
            Pain001LegacyReader reader) {
        this.inspectionService = inspectionService;
        this.namespaceDetector = namespaceDetector;
        this.validator = validator;
        this.reader = reader;
    }

    /**
     * Inspect-then-extract convenience entry point. An inspection that does not authorise
     * extraction yields an {@code INELIGIBLE_INSPECTION} outcome rather than an exception.
     */
    public MigrationExtractionResult extract(Path xmlFile) {
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }
        // This inspection and the checks in the two-argument overload are separate reads of the
        // same path, so the file can change in between; the re-detection and revalidation there
        // catch that.
        return extract(xmlFile, inspectionService.inspect(xmlFile));
    }

    /**
     * Extracts the source using the supplied inspection result. The inspection decides whether
     * this file may be migrated and which source profile applies.
     */
    public MigrationExtractionResult extract(Path xmlFile, MigrationSourceInspection inspection) {
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }
        if (inspection == null) {
            throw new IllegalArgumentException("inspection is required");
        }
        // getFileName() is null for a path with no name element, such as a root, so the whole path
        // string is used and messages always get a name.
        String fileName = xmlFile.getFileName() == null
                ? xmlFile.toString()
                : xmlFile.getFileName().toString();

        // Eligibility is decided before any file access, so an ineligible inspection never touches
        // the disk and its result carries no source schema.
        Pain001VersionProfile profile = eligibleProfile(inspection);
        if (profile == null) {
            return MigrationExtractionResult.ineligibleInspection(fileName,
                    ServiceText.t("migration.extraction.ineligible.creditTransfer", fileName));
        }
        SepaSchema sourceSchema = profile.getSchema();
        MigrationPath path = inspection.getMigrationPath();

        // A missing or unreadable file is reported as unreadable here, before the detector or
        // validator can report it some other way.
        if (!Files.isRegularFile(xmlFile) || !Files.isReadable(xmlFile)) {
            return unreadable(fileName, sourceSchema);
        }

        // Re-detect the namespace: the file now on disk must still be the source that was inspected.
        final String currentNamespace;
        try {
            currentNamespace = namespaceDetector.detect(xmlFile);
        } catch (XMLStreamException source) {
            return sourceChanged(fileName, sourceSchema);
        } catch (IOException unusable) {
            return unreadable(fileName, sourceSchema);
        }
        // A null detected namespace simply compares unequal and is reported as a changed source.
        if (!sourceSchema.getNamespaceUri().equals(currentNamespace)) {
            return sourceChanged(fileName, sourceSchema);
        }

        // Revalidate against the source XSD: a source that now fails validation is not extracted.
        final SchemaValidationResult revalidation;
        try {
            revalidation = validator.validate(xmlFile, sourceSchema);
        } catch (IOException unreadableWhileValidating) {
            return unreadable(fileName, sourceSchema);
        }
        // The source passed validation at inspection, so failing now also means it changed. It
        // gets its own finding code.
        if (!revalidation.isValid()) {
            return MigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                    MigrationExtractionFinding.failure(MigrationFindingCode.SOURCE_REVALIDATION_FAILED,
                            ServiceText.t("migration.extraction.revalidationFailed",
                                    fileName, sourceSchema.getLabel()),
                            MigrationSourceLocation.document()),
                    ServiceText.t("migration.extraction.revalidationFailed.user",
                            fileName, sourceSchema.getLabel()));
        }

        try {
            // The profile picks how the reader interprets this source version, and the migration
            // path comes from the same inspection.
            Pain001LegacyReader.Parsed parsed = reader.read(xmlFile, profile, path);
            return MigrationExtractionResult.extracted(fileName, sourceSchema, parsed.document, parsed.findings);
        } catch (IOException unreadableDuringRead) {
            return unreadable(fileName, sourceSchema);
        } catch (XMLStreamException malformedAfterGoodStartup) {
            return unexpectedStructure(fileName, sourceSchema);
        } catch (RuntimeException unexpectedShape) {
            return unexpectedStructure(fileName, sourceSchema);
        }
    }

    /**
     * Resolves the version profile this extractor handles from an inspection, or returns null
     * when the inspection does not authorise extracting this file as credit transfer.
     */
    private static Pain001VersionProfile eligibleProfile(MigrationSourceInspection inspection) {
        // The forSchema result is returned as it is. The caller treats null as ineligible.
        if (inspection.getStatus() != MigrationSourceInspection.Status.MIGRATION_AVAILABLE) {
            return null;
        }
        MigrationPath path = inspection.getMigrationPath();
        if (path == null || path.getTarget() != SepaSchema.PAIN_001_001_09) {
            return null;
        }
        return Pain001VersionProfile.forSchema(inspection.getDetectedSchema());
    }

    /**
     * Each failure helper yields exactly one blocking EXTRACTION_FAILURE finding at document
     * level, plus a separate user-facing message.
     */
    private static MigrationExtractionResult sourceChanged(String fileName, SepaSchema sourceSchema) {
        return MigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                MigrationExtractionFinding.failure(MigrationFindingCode.SOURCE_CHANGED,
                        ServiceText.t("migration.extraction.sourceChanged",
                                fileName, sourceSchema.getLabel()),
                        MigrationSourceLocation.document()),
                ServiceText.t("migration.extraction.sourceChanged.user", fileName));
    }

    private static MigrationExtractionResult unreadable(String fileName, SepaSchema sourceSchema) {
        return MigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                MigrationExtractionFinding.failure(MigrationFindingCode.UNREADABLE_DURING_EXTRACTION,
                        ServiceText.t("migration.extraction.unreadable", fileName),
                        MigrationSourceLocation.document()),
                ServiceText.t("migration.source.unreadable", fileName));
    }

    private static MigrationExtractionResult unexpectedStructure(String fileName, SepaSchema sourceSchema) {
        return MigrationExtractionResult.extractionFailed(fileName, sourceSchema,
                MigrationExtractionFinding.failure(MigrationFindingCode.UNEXPECTED_STRUCTURE,
                        ServiceText.t("migration.extraction.unexpectedStructure",
                                fileName, sourceSchema.getLabel()),
                        MigrationSourceLocation.document()),
                ServiceText.t("migration.extraction.unexpectedStructure.user",
                        fileName, sourceSchema.getLabel()));
    }
}
