package com.brirelio.pro.migration.run;

import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.MigrationSourceInspection;
import com.brirelio.pro.migration.MigrationSourceInspectionService;
import com.brirelio.pro.migration.convert.ConversionOptions;
import com.brirelio.pro.migration.convert.CreditTransferMigrationConversionService;
import com.brirelio.pro.migration.convert.DirectDebitMigrationConversionResult;
import com.brirelio.pro.migration.convert.DirectDebitMigrationConversionService;
import com.brirelio.pro.migration.convert.MigrationConversionFinding;
import com.brirelio.pro.migration.convert.MigrationConversionFindingCode;
import com.brirelio.pro.migration.convert.MigrationConversionResult;
import com.brirelio.pro.migration.extract.CreditTransferMigrationExtractionService;
import com.brirelio.pro.migration.extract.DirectDebitMigrationExtractionResult;
import com.brirelio.pro.migration.extract.DirectDebitMigrationExtractionService;
import com.brirelio.pro.migration.extract.MigrationExtractionFinding;
import com.brirelio.pro.migration.extract.MigrationExtractionResult;
import com.brirelio.pro.migration.extract.MigrationFindingCode;
import com.brirelio.pro.migration.extract.MigrationImpact;
import com.brirelio.pro.readiness.AddressReadinessAnalysis;
import com.brirelio.pro.readiness.AddressReadinessService;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.service.i18n.ServiceText;

import java.nio.file.Path;
import java.util.List;

/**
 * Runs one migration end to end: inspects the source, extracts it with the service of its message
 * family, converts it (temp file beside the destination, target XSD check, atomic move) and, once
 * a file is written, analyses its address readiness. Every failure comes back as a
 * {@link MigrationRunResult}; only missing arguments throw.
 */
public final class MigrationRunService {

    private final MigrationSourceInspectionService inspectionService = new MigrationSourceInspectionService();
    private final CreditTransferMigrationExtractionService creditTransferExtraction =
            new CreditTransferMigrationExtractionService();
    private final DirectDebitMigrationExtractionService directDebitExtraction =
            new DirectDebitMigrationExtractionService();
    private final CreditTransferMigrationConversionService creditTransferConversion =
            new CreditTransferMigrationConversionService();
    private final DirectDebitMigrationConversionService directDebitConversion =
            new DirectDebitMigrationConversionService();
    private final AddressReadinessService addressReadiness = new AddressReadinessService();

    public MigrationRunResult run(Path source, Path destination, MigrationRunOptions options) {
        if (source == null) {
            throw new IllegalArgumentException("source is required");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination is required");
        }
        MigrationRunOptions opts = options == null ? MigrationRunOptions.defaults() : options;
        ConversionOptions conversionOptions = opts.isOverwrite()
                ? ConversionOptions.overwriteExisting() : ConversionOptions.defaults();
        MigrationSourceInspection inspection = inspectionService.inspect(source);
        try {
            if (inspection.getStatus() != MigrationSourceInspection.Status.MIGRATION_AVAILABLE) {
                return fromInspection(inspection);
            }
            if (inspection.getMigrationPath().getTarget() == SepaSchema.PAIN_008_001_08) {
                return runDirectDebit(source, destination, conversionOptions, inspection);
            }
            return runCreditTransfer(source, destination, conversionOptions, inspection);
        } catch (RuntimeException e) {
            return MigrationRunResult.builder(MigrationRunResult.Outcome.INTERNAL_ERROR,
                    MigrationPresentationState.INTERNAL_ERROR)
                    .sourceFileName(inspection.getFileName())
                    .sourceSchema(inspection.getDetectedSchema())
                    .userMessage(ServiceText.t("migration.run.internalError"))
                    .build();
        }
    }

    private static MigrationRunResult fromInspection(MigrationSourceInspection inspection) {
        MigrationRunResult.Outcome outcome;
        MigrationPresentationState state;
        switch (inspection.getStatus()) {
            case ALREADY_CURRENT:
                outcome = MigrationRunResult.Outcome.ALREADY_CURRENT;
                state = MigrationPresentationState.ALREADY_CURRENT;
                break;
            case SOURCE_INVALID:
                outcome = MigrationRunResult.Outcome.SOURCE_INVALID;
                state = MigrationPresentationState.SOURCE_INVALID;
                break;
            case UNSUPPORTED_PAIN_VERSION:
                outcome = MigrationRunResult.Outcome.UNSUPPORTED_PAIN_VERSION;
                state = MigrationPresentationState.UNSUPPORTED_PAIN_VERSION;
                break;
            case NOT_SEPA_PAIN:
                outcome = MigrationRunResult.Outcome.NOT_SEPA_PAIN;
                state = MigrationPresentationState.NOT_SEPA_PAIN;
                break;
            case MALFORMED:
                outcome = MigrationRunResult.Outcome.MALFORMED;
                state = MigrationPresentationState.MALFORMED;
                break;
            default:
                outcome = MigrationRunResult.Outcome.UNREADABLE;
                state = MigrationPresentationState.UNREADABLE;
                break;
        }
        return MigrationRunResult.builder(outcome, state)
                .sourceFileName(inspection.getFileName())
                .sourceSchema(inspection.getDetectedSchema())
                .sourceValidation(inspection.getSourceValidation())
                .userMessage(inspection.getUserMessage())
                .build();
    }

    private MigrationRunResult runCreditTransfer(Path source, Path destination, ConversionOptions options,
            MigrationSourceInspection inspection) {
        MigrationExtractionResult extraction = creditTransferExtraction.extract(source, inspection);
        MigrationRunResult early = extractionFailure(inspection, extraction.getStatus()
                == MigrationExtractionResult.Status.EXTRACTION_FAILED, extraction.getFindings(),
                extraction.getUserMessage());
        if (early != null) {
            return early;
        }
        MigrationConversionResult c = creditTransferConversion.convert(extraction, destination, options);
        MigrationRunResult.Builder b = converted(inspection, PaymentKind.CREDIT_TRANSFER, c.getStatus().name(),
                c.getExtractionFindings(), c.getConversionFindings(), c.getOutputPath());
        return b.targetSchema(c.getTargetSchema())
                .targetValidation(c.getTargetValidation())
                .recomputedTransactionCount(c.getRecomputedTransactionCount())
                .recomputedControlSum(c.getRecomputedControlSum())
                .userMessage(c.getUserMessage())
                .build();
    }

    private MigrationRunResult runDirectDebit(Path source, Path destination, ConversionOptions options,
            MigrationSourceInspection inspection) {
        DirectDebitMigrationExtractionResult extraction = directDebitExtraction.extract(source, inspection);
        MigrationRunResult early = extractionFailure(inspection, extraction.getStatus()
                == DirectDebitMigrationExtractionResult.Status.EXTRACTION_FAILED, extraction.getFindings(),
                extraction.getUserMessage());
        if (early != null) {
            return early;
        }
        DirectDebitMigrationConversionResult c = directDebitConversion.convert(extraction, destination, options);
        MigrationRunResult.Builder b = converted(inspection, PaymentKind.DIRECT_DEBIT, c.getStatus().name(),
                c.getExtractionFindings(), c.getConversionFindings(), c.getOutputPath());
        return b.targetSchema(c.getTargetSchema())
                .targetScheme(c.getTargetScheme())
                .targetValidation(c.getTargetValidation())
                .recomputedTransactionCount(c.getRecomputedTransactionCount())
                .recomputedControlSum(c.getRecomputedControlSum())
                .aosPresent(c.isAosPresent())
                .bankProfileReviewRequired(c.isBankProfileReviewRequired())
                .userMessage(c.getUserMessage())
                .build();
    }

    /**
     * A source that could no longer be read, or no longer passes its schema, is reported as such;
     * any other extraction failure goes on to the conversion, which blocks it with its findings.
     */
    private static MigrationRunResult extractionFailure(MigrationSourceInspection inspection, boolean failed,
            List<MigrationExtractionFinding> findings, String userMessage) {
        if (!failed || findings.isEmpty()) {
            return null;
        }
        MigrationFindingCode code = findings.get(0).getCode();
        MigrationRunResult.Outcome outcome;
        MigrationPresentationState state;
        if (code == MigrationFindingCode.UNREADABLE_DURING_EXTRACTION) {
            outcome = MigrationRunResult.Outcome.UNREADABLE;
            state = MigrationPresentationState.UNREADABLE;
        } else if (code == MigrationFindingCode.SOURCE_REVALIDATION_FAILED) {
            outcome = MigrationRunResult.Outcome.SOURCE_INVALID;
            state = MigrationPresentationState.SOURCE_INVALID;
        } else {
            return null;
        }
        return MigrationRunResult.builder(outcome, state)
                .sourceFileName(inspection.getFileName())
                .sourceSchema(inspection.getDetectedSchema())
                .migrationPath(inspection.getMigrationPath())
                .extractionFindings(findings)
                .userMessage(userMessage)
                .build();
    }

    /** The parts both families share: outcome, state, block reason, counts and address readiness. */
    private MigrationRunResult.Builder converted(MigrationSourceInspection inspection, PaymentKind family,
            String status, List<MigrationExtractionFinding> extractionFindings,
            List<MigrationConversionFinding> conversionFindings, Path output) {
        int notes = 0;
        int review = 0;
        for (MigrationExtractionFinding f : extractionFindings) {
            notes += f.getImpact() == MigrationImpact.INFORMATIONAL ? 1 : 0;
            review += f.getImpact() == MigrationImpact.WARNING ? 1 : 0;
        }
        for (MigrationConversionFinding f : conversionFindings) {
            notes += f.getImpact() == MigrationImpact.INFORMATIONAL ? 1 : 0;
            review += f.getImpact() == MigrationImpact.WARNING ? 1 : 0;
        }
        MigrationRunResult.Outcome outcome;
        MigrationPresentationState state;
        MigrationBlockReason blockReason = MigrationBlockReason.NONE;
        switch (status) {
            case "CONVERTED":
                outcome = review > 0 ? MigrationRunResult.Outcome.CONVERTED_WITH_WARNINGS
                        : MigrationRunResult.Outcome.CONVERTED;
                state = review > 0 ? MigrationPresentationState.COMPLETED_WITH_REVIEW_ITEMS
                        : notes > 0 ? MigrationPresentationState.COMPLETED_WITH_NOTES
                        : MigrationPresentationState.COMPLETED;
                break;
            case "CONVERSION_BLOCKED":
                outcome = MigrationRunResult.Outcome.CONVERSION_BLOCKED;
                state = MigrationPresentationState.BLOCKED;
                blockReason = MigrationBlockReason.EPC_INELIGIBLE;
                for (MigrationConversionFinding f : conversionFindings) {
                    if (f.getCode() == MigrationConversionFindingCode.INELIGIBLE_SOURCE
                            || f.getCode() == MigrationConversionFindingCode.BLOCKING_EXTRACTION_FINDING
                            || f.getCode() == MigrationConversionFindingCode.UNCONVERTED_SOURCE_DATA) {
                        blockReason = MigrationBlockReason.PRESERVATION;
                    }
                }
                break;
            case "TARGET_GENERATION_FAILED":
                outcome = MigrationRunResult.Outcome.TARGET_GENERATION_FAILED;
                state = MigrationPresentationState.TARGET_GENERATION_FAILED;
                break;
            case "TARGET_SCHEMA_INVALID":
                outcome = MigrationRunResult.Outcome.TARGET_SCHEMA_INVALID;
                state = MigrationPresentationState.TARGET_SCHEMA_INVALID;
                break;
            default:
                outcome = MigrationRunResult.Outcome.OUTPUT_FAILED;
                state = MigrationPresentationState.OUTPUT_FAILED;
                break;
        }
        MigrationPath path = inspection.getMigrationPath();
        MigrationRunResult.Builder b = MigrationRunResult.builder(outcome, state)
                .blockReason(blockReason)
                .sourceFileName(inspection.getFileName())
                .sourceSchema(inspection.getDetectedSchema())
                .migrationPath(path)
                .paymentFamily(family)
                .sourceValidation(inspection.getSourceValidation())
                .outputPath(output)
                .extractionFindings(extractionFindings)
                .conversionFindings(conversionFindings)
                .informationalNoteCount(notes)
                .findingReviewItemCount(review)
                .reviewItemCount(review);
        if (output != null) {
            AddressReadinessAnalysis analysis = null;
            try {
                analysis = addressReadiness.analyze(output);
            } catch (Exception e) {
                // The file is written and valid; a failed analysis leaves only "attempted".
            }
            b.addressReadinessAttempted(true).addressReadiness(analysis);
            if (analysis != null) {
                b.reviewItemCount(review + analysis.getIssuesRequiringActionCount());
            }
        }
        return b;
    }
}
