/*
 * Converts an extracted credit-transfer document into a pain.001.001.09 file at a caller-given
 * destination and reports the outcome as a MigrationConversionResult; only null arguments throw.
 * convert first refuses ineligible extractions, then asks Pain09TargetMapper for a plan, and only
 * an eligible plan reaches writeAndCommit. That method writes a temp file in the destination's
 * directory, validates it against the target XSD and moves it into place; its finally block
 * deletes the temp file on every exit except a completed move. The helper methods build the result
 * objects, copying the extraction findings and, once a plan exists, the plan's findings and
 * recomputed totals.
 */
package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.extract.MigrationDataDisposition;
import com.brirelio.pro.migration.extract.MigrationExtractionFinding;
import com.brirelio.pro.migration.extract.MigrationExtractionResult;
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

/**
 * Eligible credit-transfer (pain.001.001.02 / .03) → pain.001.001.09 conversion.
 *
 * <p>Accepts only an extracted source without blocking or unmodelled findings.
 * An ineligible input yields a collected
 * {@link MigrationConversionResult.Status#CONVERSION_BLOCKED} — never a partial document.
 * Output is staged to a sibling temp file, read back against the target XSD, and
 * only then moved to the caller-supplied destination.</p>
 */
public final class CreditTransferMigrationConversionService {

    /**
     * The writer can be replaced through the package-private constructor, while the validator and
     * mapper are always created here.
     */
    private final MigrationTargetWriter writer;
    private final XsdValidator xsdValidator;
    private final Pain09TargetMapper mapper;

    public CreditTransferMigrationConversionService() {
        this(new MigrationPain09Writer());
    }

    /** Package-private constructor accepting a custom writer. */
    CreditTransferMigrationConversionService(MigrationTargetWriter writer) {
        this.writer = writer;
        this.xsdValidator = new XsdValidator();
        this.mapper = new Pain09TargetMapper();
    }

    /**
     * Requires a non-null extraction and destination, otherwise it throws
     * IllegalArgumentException; null options fall back to defaults, which do not overwrite.
     */
    public MigrationConversionResult convert(MigrationExtractionResult extraction, Path destination,
            ConversionOptions options) {
        if (extraction == null) {
            throw new IllegalArgumentException("extraction is required");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination is required");
        }
        ConversionOptions opts = options == null ? ConversionOptions.defaults() : options;
        SepaSchema source = extraction.getSourceSchema();
        // Null for a null or unsupported source schema, which the following check treats as
        // ineligible.
        MigrationPath path = MigrationPath.forSource(source);

        // Refuse before this service writes anything if the source was not extracted,
        // has no path to pain.001.001.09, or carries blocking or unmodelled data.
        if (!extraction.isExtracted()
                || path == null
                || path.getTarget() != SepaSchema.PAIN_001_001_09) {
            // A direct-debit source has a path, but its target is pain.008.001.08 rather than
            // pain.001.001.09, so it is refused here too; path may be null when passed to blocked.
            return blocked(source, path,
                    finding(MigrationConversionFindingCode.INELIGIBLE_SOURCE,
                            ServiceText.t("migration.conversion.ineligible.creditTransfer")),
                    extraction, null,
                    ServiceText.t("migration.conversion.ineligible.user", "pain.001.001.09"));
        }
        // Because the checks run in this order, each early blocked result carries exactly one
        // conversion finding, naming the first reason met.
        if (extraction.hasBlockingFindings()) {
            return blocked(source, path,
                    finding(MigrationConversionFindingCode.BLOCKING_EXTRACTION_FINDING,
                            ServiceText.t("migration.conversion.blockingData")),
                    extraction, null, ServiceText.t("migration.conversion.blockingData.user"));
        }
        // A single UNMODELED extraction finding is enough: the first one ends the loop with a
        // blocked result.
        for (MigrationExtractionFinding f : extraction.getFindings()) {
            if (f.getDisposition() == MigrationDataDisposition.UNMODELED) {
                return blocked(source, path,
                        finding(MigrationConversionFindingCode.UNCONVERTED_SOURCE_DATA,
                                ServiceText.t("migration.conversion.unconvertedData")),
                        extraction, null, ServiceText.t("migration.conversion.unconvertedData.user"));
            }
        }

        // Unlike the earlier checks, an ineligible plan is returned with all of the plan's
        // findings and its recomputed transaction count and control sum.
        Pain09TargetMapper.Plan plan = mapper.audit(extraction);
        if (!plan.eligible) {
            return MigrationConversionResult
                    .builder(MigrationConversionResult.Status.CONVERSION_BLOCKED)
                    .sourceSchema(source).targetSchema(path.getTarget()).migrationPath(path)
                    .extractionFindings(extraction.getFindings())
                    .conversionFindings(plan.findings)
                    .recomputedTotals(plan.recomputedTransactionCount, plan.recomputedControlSum)
                    .userMessage(ServiceText.t("migration.conversion.mappingRefused.creditTransfer"))
                    .build();
        }
        return writeAndCommit(extraction, destination, opts, source, path, plan);
    }

    private MigrationConversionResult writeAndCommit(MigrationExtractionResult extraction,
            Path destination, ConversionOptions opts, SepaSchema source, MigrationPath path,
            Pain09TargetMapper.Plan plan) {
        // Honor the overwrite option before doing any work.
        if (Files.exists(destination) && !opts.isOverwriteExisting()) {
            // This early check avoids writing a temp file that could not be placed; a file that
            // appears later is still caught when the move throws FileAlreadyExistsException.
            return outputFailed(source, path, plan, extraction,
                    MigrationConversionFindingCode.DESTINATION_ALREADY_EXISTS,
                    ServiceText.t("migration.conversion.destinationExists"),
                    ServiceText.t("migration.conversion.destinationExists.user"));
        }
        // The temp file sits beside the destination so the final move stays within one directory;
        // if the absolute destination has no parent, the current directory is used.
        Path destDir = destination.toAbsolutePath().getParent();
        if (destDir == null) {
            destDir = Paths.get(".").toAbsolutePath();
        }
        Path temp = null;
        try {
            // If the temp file cannot be created, the result is OUTPUT_FAILED, and nothing needs
            // deleting because temp is still null.
            temp = Files.createTempFile(destDir, "migration-pain-09.", ".tmp");
        } catch (IOException e) {
            return outputFailed(source, path, plan, extraction,
                    MigrationConversionFindingCode.OUTPUT_WRITE_FAILED,
                    ServiceText.t("migration.conversion.tempFileFailed"),
                    ServiceText.t("migration.conversion.tempFileFailed.user"));
        }
        // Every return inside this block passes through finally, which removes the temp file
        // unless temp was cleared after the move succeeded.
        try {
            try {
                writer.write(extraction.getDocument(), plan, temp);
            } catch (Exception e) {
                return result(MigrationConversionResult.Status.TARGET_GENERATION_FAILED, source, path,
                        plan, extraction,
                        finding(MigrationConversionFindingCode.TARGET_GENERATION_FAILED,
                                ServiceText.t("migration.conversion.generationFailed", "pain.001.001.09")),
                        null, ServiceText.t("migration.conversion.generationFailed.user"));
            }
            SchemaValidationResult validation;
            try {
                // The written file is read back and checked against the target XSD, so the
                // destination receives only output that passed the schema.
                validation = xsdValidator.validate(temp, SepaSchema.PAIN_001_001_09);
            } catch (IOException e) {
                return outputFailed(source, path, plan, extraction,
                        MigrationConversionFindingCode.OUTPUT_WRITE_FAILED,
                        ServiceText.t("migration.conversion.readBackFailed"),
                        ServiceText.t("migration.conversion.readBackFailed.user"));
            }
            if (!validation.isValid()) {
                // The failed validation result is attached to the result so that the caller can
                // report the schema errors.
                return result(MigrationConversionResult.Status.TARGET_SCHEMA_INVALID, source, path, plan,
                        extraction,
                        finding(MigrationConversionFindingCode.TARGET_VALIDATION_FAILED,
                                ServiceText.t("migration.conversion.targetInvalid", "pain.001.001.09")),
                        validation, ServiceText.t("migration.conversion.targetInvalid.user"));
            }
            // Only mark success after the output is on its final location.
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
            temp = null; // moved; nothing left to clean up
            // The plan's findings are copied into a new list for the success result, which also
            // carries the output path and the passing validation.
            List<MigrationConversionFinding> findings = new ArrayList<>(plan.findings);
            return MigrationConversionResult
                    .builder(MigrationConversionResult.Status.CONVERTED)
                    .sourceSchema(source).targetSchema(path.getTarget()).migrationPath(path)
                    .outputPath(destination).targetValidation(validation)
                    .extractionFindings(extraction.getFindings())
                    .conversionFindings(findings)
                    .recomputedTotals(plan.recomputedTransactionCount, plan.recomputedControlSum)
                    .userMessage(ServiceText.t("migration.conversion.converted", "pain.001.001.09"))
                    .build();
        } finally {
            deleteQuietly(temp);
        }
    }

    /**
     * With overwrite, it tries an atomic replacing move first and falls back to a plain replacing
     * move when atomic moves are unsupported. Without overwrite, the move refuses an existing
     * destination, and the caller reports that as DESTINATION_ALREADY_EXISTS.
     */
    private static void moveIntoPlace(Path temp, Path destination, boolean overwrite)
            throws IOException {
        if (overwrite) {
            try {
                Files.move(temp, destination,
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING);
            }
            return;
        }
        Files.move(temp, destination); // fails with FileAlreadyExistsException
    }

    /**
     * A null path means there is nothing left to delete; delete errors are swallowed so that
     * cleanup cannot replace the result being returned.
     */
    private static void deleteQuietly(Path temp) {
        if (temp == null) {
            return;
        }
        try {
            Files.deleteIfExists(temp);
        } catch (IOException ignored) {
            // best effort
        }
    }

    /**
     * The four listed codes produce a normalized finding and any other code a blocking one; every
     * finding built here is located at document level.
     */
    private static MigrationConversionFinding finding(MigrationConversionFindingCode code, String message) {
        if (code == MigrationConversionFindingCode.PAYMENT_INFORMATION_ID_DERIVED
                || code == MigrationConversionFindingCode.HEADER_BATCH_BOOKING_DISTRIBUTED
                || code == MigrationConversionFindingCode.AUTHORISATION_AS_PROPRIETARY
                || code == MigrationConversionFindingCode.IDENTIFIER_SCHEME_MAPPED) {
            return MigrationConversionFinding.normalized(code, message,
                    MigrationSourceLocation.document());
        }
        return MigrationConversionFinding.blocking(code, message,
                MigrationSourceLocation.document());
    }

    /**
     * Used before any plan exists, so no recomputed totals are set; a null path gives a null
     * target schema.
     */
    private static MigrationConversionResult blocked(SepaSchema source, MigrationPath path,
            MigrationConversionFinding finding, MigrationExtractionResult extraction,
            SchemaValidationResult validation, String userMessage) {
        List<MigrationConversionFinding> findings = new ArrayList<>();
        findings.add(finding);
        return MigrationConversionResult
                .builder(MigrationConversionResult.Status.CONVERSION_BLOCKED)
                .sourceSchema(source).targetSchema(path == null ? null : path.getTarget())
                .migrationPath(path).targetValidation(validation)
                .extractionFindings(extraction.getFindings())
                .conversionFindings(findings)
                .userMessage(userMessage).build();
    }

    /**
     * Reports a destination or file-system failure as OUTPUT_FAILED, with no target validation
     * attached.
     */
    private static MigrationConversionResult outputFailed(SepaSchema source, MigrationPath path,
            Pain09TargetMapper.Plan plan, MigrationExtractionResult extraction,
            MigrationConversionFindingCode code, String findingMessage, String userMessage) {
        return result(MigrationConversionResult.Status.OUTPUT_FAILED, source, path, plan, extraction,
                finding(code, findingMessage), null, userMessage);
    }

    /**
     * Appends the extra finding after the plan's findings; for example, two plan findings plus a
     * commit failure give three conversion findings. The path must be non-null here, since its
     * target is read.
     */
    private static MigrationConversionResult result(MigrationConversionResult.Status status,
            SepaSchema source, MigrationPath path, Pain09TargetMapper.Plan plan,
            MigrationExtractionResult extraction, MigrationConversionFinding extra,
            SchemaValidationResult validation, String userMessage) {
        List<MigrationConversionFinding> findings = new ArrayList<>(plan.findings);
        findings.add(extra);
        return MigrationConversionResult.builder(status)
                .sourceSchema(source).targetSchema(path.getTarget()).migrationPath(path)
                .targetValidation(validation).extractionFindings(extraction.getFindings())
                .conversionFindings(findings)
                .recomputedTotals(plan.recomputedTransactionCount, plan.recomputedControlSum)
                .userMessage(userMessage).build();
    }
}
