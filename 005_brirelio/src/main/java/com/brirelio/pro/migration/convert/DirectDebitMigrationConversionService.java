/*
 * Converts an extracted direct-debit document into pain.008.001.08 and reports the outcome as a
 * DirectDebitMigrationConversionResult. convert throws only when the extraction or destination is
 * null. It refuses ineligible sources, blocking extraction findings and UNMODELED data, then asks
 * Pain08TargetMapper for a plan and refuses if the plan is not eligible. writeAndCommit writes the
 * plan to a temp file beside the destination, validates that file against the pain.008.001.08 XSD,
 * and only then moves it onto the destination. Write, validation and move failures come back as
 * OUTPUT_FAILED, TARGET_GENERATION_FAILED or TARGET_SCHEMA_INVALID results, and a finally block
 * removes any temp file left behind.
 */
package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.extract.DirectDebitMigrationExtractionResult;
import com.brirelio.pro.migration.extract.MigrationDataDisposition;
import com.brirelio.pro.migration.extract.MigrationExtractionFinding;
import com.brirelio.pro.migration.extract.MigrationSourceLocation;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class DirectDebitMigrationConversionService {

    private final MigrationDirectDebitTargetWriter writer;
    private final XsdValidator xsdValidator;
    private final Pain08TargetMapper mapper;

    /**
     * The public constructor uses MigrationPain08Writer as the writer.
     */
    public DirectDebitMigrationConversionService() {
        this(new MigrationPain08Writer());
    }

    /**
     * Only the writer can be supplied from outside; the XSD validator and the mapper are always
     * created here.
     */
    DirectDebitMigrationConversionService(MigrationDirectDebitTargetWriter writer) {
        this.writer = writer;
        this.xsdValidator = new XsdValidator();
        this.mapper = new Pain08TargetMapper();
    }

    public DirectDebitMigrationConversionResult convert(
            DirectDebitMigrationExtractionResult extraction,
            Path destination,
            ConversionOptions options) {
        if (extraction == null) {
            throw new IllegalArgumentException("extraction is required");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination is required");
        }
        // A null options argument falls back to ConversionOptions.defaults(), so overwrite
        // behaviour below always has a defined value.
        ConversionOptions opts = options == null ? ConversionOptions.defaults() : options;
        SepaSchema source = extraction.getSourceSchema();
        // With no source schema there is no migration path, and the null path makes the next check
        // refuse the conversion.
        MigrationPath path = source == null ? null : MigrationPath.forSource(source);

        // The only allowed target is pain.008.001.08. A source whose path leads elsewhere, or an
        // extraction that did not succeed, is refused before looking at findings.
        if (!extraction.isExtracted() || path == null
                || path.getTarget() != SepaSchema.PAIN_008_001_08) {
            return blocked(source, path, finding(MigrationConversionFindingCode.INELIGIBLE_SOURCE,
                    ServiceText.t("migration.conversion.ineligible.directDebit")),
                    extraction,
                    ServiceText.t("migration.conversion.ineligible.user",
                            "pain.008.001.08"));
        }
        // Blocking extraction findings stop the conversion here, before the mapper runs.
        if (extraction.hasBlockingFindings()) {
            return blocked(source, path, finding(
                    MigrationConversionFindingCode.BLOCKING_EXTRACTION_FINDING,
                    ServiceText.t("migration.conversion.blockingData")),
                    extraction,
                    ServiceText.t("migration.conversion.blockingData.user"));
        }

        // Every UNMODELED extraction finding carries source content that no
        // mapping consumed; converting anyway would silently drop data, so the
        // conversion is refused before anything is written.
        for (MigrationExtractionFinding f : extraction.getFindings()) {
            if (f.getDisposition() == MigrationDataDisposition.UNMODELED) {
                return blocked(source, path, finding(
                        MigrationConversionFindingCode.UNCONVERTED_SOURCE_DATA,
                        ServiceText.t("migration.conversion.unconvertedData")),
                        extraction,
                        ServiceText.t("migration.conversion.unconvertedData.user"));
            }
        }

        // The mapper audits the extraction and returns a plan holding target scheme, findings,
        // totals and AOS flags. When the plan is not eligible, the refusal carries all of that,
        // while the blocked() helper carries only one finding.
        Pain08TargetMapper.Plan plan = mapper.audit(extraction);
        if (!plan.eligible) {
            return DirectDebitMigrationConversionResult
                    .builder(DirectDebitMigrationConversionResult.Status.CONVERSION_BLOCKED)
                    .sourceSchema(source)
                    .targetSchema(path.getTarget())
                    .migrationPath(path)
                    .targetScheme(plan.targetScheme)
                    .extractionFindings(extraction.getFindings())
                    .conversionFindings(plan.findings)
                    .recomputedTotals(plan.recomputedTransactionCount, plan.recomputedControlSum)
                    .aos(plan.aosPresent, plan.bankProfileReviewRequired)
                    .userMessage(ServiceText.t(
                            "migration.conversion.mappingRefused.directDebit"))
                    .build();
        }
        // Only eligible plans reach the file-writing stage.
        return writeAndCommit(extraction, destination, opts, source, path, plan);
    }

    private DirectDebitMigrationConversionResult writeAndCommit(
            DirectDebitMigrationExtractionResult extraction,
            Path destination,
            ConversionOptions opts,
            SepaSchema source,
            MigrationPath path,
            Pain08TargetMapper.Plan plan) {
        // An early refusal for an existing file when overwrite is off. A file that appears after
        // this check is still caught by the FileAlreadyExistsException from the move below.
        if (Files.exists(destination) && !opts.isOverwriteExisting()) {
            return outputFailed(source, path, plan, extraction,
                    MigrationConversionFindingCode.DESTINATION_ALREADY_EXISTS,
                    ServiceText.t("migration.conversion.destinationExists"),
                    ServiceText.t("migration.conversion.destinationExists.user"));
        }
        // The temp file is created in the destination's own directory so the final move stays
        // within one file system and can be atomic. getParent() of an absolute path is null only
        // for a root, and then the current directory is used.
        Path destDir = destination.toAbsolutePath().getParent();
        if (destDir == null) {
            destDir = Paths.get(".").toAbsolutePath();
        }
        Path temp = null;
        try {
            // If the temp file cannot be created, nothing has been written yet, so the method
            // returns without touching the destination.
            temp = Files.createTempFile(destDir, "migration-pain-08.", ".tmp");
        } catch (IOException e) {
            return outputFailed(source, path, plan, extraction,
                    MigrationConversionFindingCode.OUTPUT_WRITE_FAILED,
                    ServiceText.t("migration.conversion.tempFileFailed"),
                    ServiceText.t("migration.conversion.tempFileFailed.user"));
        }
        try {
            // Any exception from the writer, including runtime ones, becomes
            // TARGET_GENERATION_FAILED with no validation attached; the partial temp file is
            // removed by the finally block.
            try {
                writer.write(extraction.getDocument(), plan, temp);
            } catch (Exception e) {
                return result(DirectDebitMigrationConversionResult.Status.TARGET_GENERATION_FAILED,
                        source, path, plan, extraction,
                        finding(MigrationConversionFindingCode.TARGET_GENERATION_FAILED,
                                ServiceText.t("migration.conversion.generationFailed",
                                        "pain.008.001.08")),
                        null,
                        ServiceText.t("migration.conversion.generationFailed.user"));
            }
            SchemaValidationResult validation;
            try {
                // The XSD check reads the temp file back from disk, so a read error is reported as
                // an output failure rather than an invalid schema.
                validation = xsdValidator.validate(temp, SepaSchema.PAIN_008_001_08);
            } catch (IOException e) {
                return outputFailed(source, path, plan, extraction,
                        MigrationConversionFindingCode.OUTPUT_WRITE_FAILED,
                        ServiceText.t("migration.conversion.readBackFailed"),
                        ServiceText.t("migration.conversion.readBackFailed.user"));
            }
            // A file that fails the schema never reaches the destination. The validation result is
            // attached so the caller can see the schema errors, and the temp file is deleted in
            // finally.
            if (!validation.isValid()) {
                return result(DirectDebitMigrationConversionResult.Status.TARGET_SCHEMA_INVALID,
                        source, path, plan, extraction,
                        finding(MigrationConversionFindingCode.TARGET_VALIDATION_FAILED,
                                ServiceText.t("migration.conversion.targetInvalid",
                                        "pain.008.001.08")),
                        validation,
                        ServiceText.t("migration.conversion.targetInvalid.user"));
            }
            try {
                moveIntoPlace(temp, destination, opts.isOverwriteExisting());
            } catch (FileAlreadyExistsException e) {
                return outputFailed(source, path, plan, extraction,
                        MigrationConversionFindingCode.DESTINATION_ALREADY_EXISTS,
                        ServiceText.t("migration.conversion.destinationExists"),
                        ServiceText.t("migration.conversion.destinationExists.user"));
            } catch (IOException e) {
                return outputFailed(source, path, plan, extraction,
                        MigrationConversionFindingCode.OUTPUT_WRITE_FAILED,
                        ServiceText.t("migration.conversion.commitFailed"),
                        ServiceText.t("migration.conversion.commitFailed.user"));
            }
            // Clearing temp skips the delete in finally, because the file no longer sits at the
            // temp path once it has been moved to the destination.
            temp = null;
            // The success result lists only the plan's own findings, with no extra service finding
            // added.
            List<MigrationConversionFinding> findings =
                    new ArrayList<MigrationConversionFinding>(plan.findings);
            return DirectDebitMigrationConversionResult
                    .builder(DirectDebitMigrationConversionResult.Status.CONVERTED)
                    .sourceSchema(source)
                    .targetSchema(path.getTarget())
                    .migrationPath(path)
                    .targetScheme(plan.targetScheme)
                    .outputPath(destination)
                    .targetValidation(validation)
                    .extractionFindings(extraction.getFindings())
                    .conversionFindings(findings)
                    .recomputedTotals(plan.recomputedTransactionCount, plan.recomputedControlSum)
                    .aos(plan.aosPresent, plan.bankProfileReviewRequired)
                    .userMessage(ServiceText.t("migration.conversion.converted",
                            "pain.008.001.08"))
                    .build();
        } finally {
            // Runs on every return after the temp file was created, so failed writes, invalid
            // output and failed moves leave no temp file behind.
            deleteQuietly(temp);
        }
    }

    /**
     * With overwrite on, an atomic replace is tried first, and a non-atomic replace is used if the
     * file system rejects atomic moves. With overwrite off, a plain move fails when the
     * destination exists instead of replacing it.
     */
    private static void moveIntoPlace(Path temp, Path destination, boolean overwrite)
            throws IOException {
        if (overwrite) {
            try {
                Files.move(temp, destination,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        } else {
            Files.move(temp, destination);
        }
    }

    /**
     * Cleanup errors are swallowed so a failed delete never replaces the result or exception
     * already on its way out of writeAndCommit.
     */
    private static void deleteQuietly(Path temp) {
        if (temp == null) {
            return;
        }
        try {
            Files.deleteIfExists(temp);
        } catch (IOException ignored) {
        }
    }

    /**
     * Every finding this service adds itself is blocking and points at the whole document rather
     * than a specific source location.
     */
    private static MigrationConversionFinding finding(
            MigrationConversionFindingCode code, String message) {
        return MigrationConversionFinding.blocking(code, message,
                MigrationSourceLocation.document());
    }

    /**
     * Used before a plan exists, so the result has no target scheme, totals or AOS flags. The
     * target schema is null whenever the path is null.
     */
    private static DirectDebitMigrationConversionResult blocked(SepaSchema source,
            MigrationPath path, MigrationConversionFinding finding,
            DirectDebitMigrationExtractionResult extraction, String userMessage) {
        List<MigrationConversionFinding> findings =
                new ArrayList<MigrationConversionFinding>();
        findings.add(finding);
        return DirectDebitMigrationConversionResult
                .builder(DirectDebitMigrationConversionResult.Status.CONVERSION_BLOCKED)
                .sourceSchema(source)
                .targetSchema(path == null ? null : path.getTarget())
                .migrationPath(path)
                .extractionFindings(extraction.getFindings())
                .conversionFindings(findings)
                .userMessage(userMessage)
                .build();
    }

    /**
     * Output failures never carry a validation result, even when validation had already succeeded
     * before the move failed.
     */
    private static DirectDebitMigrationConversionResult outputFailed(SepaSchema source,
            MigrationPath path, Pain08TargetMapper.Plan plan,
            DirectDebitMigrationExtractionResult extraction,
            MigrationConversionFindingCode code, String findingMessage, String userMessage) {
        return result(DirectDebitMigrationConversionResult.Status.OUTPUT_FAILED, source, path,
                plan, extraction, finding(code, findingMessage), null, userMessage);
    }

    /**
     * Copies the plan's findings and appends the extra one last. It needs a non-null path and
     * plan, which holds because it is only reached after convert has checked the path and the plan
     * is eligible.
     */
    private static DirectDebitMigrationConversionResult result(
            DirectDebitMigrationConversionResult.Status status, SepaSchema source,
            MigrationPath path, Pain08TargetMapper.Plan plan,
            DirectDebitMigrationExtractionResult extraction, MigrationConversionFinding extra,
            SchemaValidationResult validation, String userMessage) {
        List<MigrationConversionFinding> findings =
                new ArrayList<MigrationConversionFinding>(plan.findings);
        findings.add(extra);
        return DirectDebitMigrationConversionResult.builder(status)
                .sourceSchema(source)
                .targetSchema(path.getTarget())
                .migrationPath(path)
                .targetScheme(plan.targetScheme)
                .targetValidation(validation)
                .extractionFindings(extraction.getFindings())
                .conversionFindings(findings)
                .recomputedTotals(plan.recomputedTransactionCount, plan.recomputedControlSum)
                .aos(plan.aosPresent, plan.bankProfileReviewRequired)
                .userMessage(userMessage)
                .build();
    }
}
