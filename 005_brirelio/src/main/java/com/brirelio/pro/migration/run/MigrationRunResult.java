package com.brirelio.pro.migration.run;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.convert.MigrationConversionFinding;
import com.brirelio.pro.migration.extract.MigrationExtractionFinding;
import com.brirelio.pro.readiness.AddressReadinessAnalysis;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result of one migration run: the processing {@link Outcome}, its presentation state, the
 * source and target schema results, every finding, the recomputed totals, the address readiness of
 * the written file and where it was written. Only a converted run carries an output path.
 */
public final class MigrationRunResult {

    /** The closed processing outcome of a run. */
    public enum Outcome {
        CONVERTED,
        CONVERTED_WITH_WARNINGS,
        CONVERSION_BLOCKED,
        ALREADY_CURRENT,
        UNSUPPORTED_PAIN_VERSION,
        NOT_SEPA_PAIN,
        SOURCE_INVALID,
        MALFORMED,
        UNREADABLE,
        TARGET_GENERATION_FAILED,
        TARGET_SCHEMA_INVALID,
        OUTPUT_FAILED,
        INTERNAL_ERROR
    }

    private final Outcome outcome;
    private final MigrationPresentationState presentationState;
    private final MigrationBlockReason blockReason;
    private final String sourceFileName;
    private final SepaSchema sourceSchema;
    private final SepaSchema targetSchema;
    private final MigrationPath migrationPath;
    private final PaymentKind paymentFamily;
    private final DirectDebitScheme targetScheme;
    private final SchemaValidationResult sourceValidation;
    private final SchemaValidationResult targetValidation;
    private final Path outputPath;
    private final List<MigrationExtractionFinding> extractionFindings;
    private final List<MigrationConversionFinding> conversionFindings;
    private final Integer recomputedTransactionCount;
    private final BigDecimal recomputedControlSum;
    private final boolean aosPresent;
    private final boolean bankProfileReviewRequired;
    private final boolean addressReadinessAttempted;
    private final AddressReadinessAnalysis addressReadiness;
    private final int informationalNoteCount;
    private final int reviewItemCount;
    private final int findingReviewItemCount;
    private final String userMessage;

    private MigrationRunResult(Builder b) {
        this.outcome = b.outcome;
        this.presentationState = b.presentationState;
        this.blockReason = b.blockReason;
        this.sourceFileName = b.sourceFileName;
        this.sourceSchema = b.sourceSchema;
        this.targetSchema = b.targetSchema;
        this.migrationPath = b.migrationPath;
        this.paymentFamily = b.paymentFamily;
        this.targetScheme = b.targetScheme;
        this.sourceValidation = b.sourceValidation;
        this.targetValidation = b.targetValidation;
        this.outputPath = b.outputPath;
        this.extractionFindings = b.extractionFindings == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(b.extractionFindings));
        this.conversionFindings = b.conversionFindings == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(b.conversionFindings));
        this.recomputedTransactionCount = b.recomputedTransactionCount;
        this.recomputedControlSum = b.recomputedControlSum;
        this.aosPresent = b.aosPresent;
        this.bankProfileReviewRequired = b.bankProfileReviewRequired;
        this.addressReadinessAttempted = b.addressReadinessAttempted;
        this.addressReadiness = b.addressReadiness;
        this.informationalNoteCount = b.informationalNoteCount;
        this.reviewItemCount = b.reviewItemCount;
        this.findingReviewItemCount = b.findingReviewItemCount;
        this.userMessage = b.userMessage;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public MigrationPresentationState getPresentationState() {
        return presentationState;
    }

    public MigrationBlockReason getBlockReason() {
        return blockReason;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public SepaSchema getSourceSchema() {
        return sourceSchema;
    }

    public SepaSchema getTargetSchema() {
        return targetSchema;
    }

    public MigrationPath getMigrationPath() {
        return migrationPath;
    }

    public PaymentKind getPaymentFamily() {
        return paymentFamily;
    }

    public DirectDebitScheme getTargetScheme() {
        return targetScheme;
    }

    public SchemaValidationResult getSourceValidation() {
        return sourceValidation;
    }

    public SchemaValidationResult getTargetValidation() {
        return targetValidation;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    public List<MigrationExtractionFinding> getExtractionFindings() {
        return extractionFindings;
    }

    public List<MigrationConversionFinding> getConversionFindings() {
        return conversionFindings;
    }

    public Integer getRecomputedTransactionCount() {
        return recomputedTransactionCount;
    }

    public BigDecimal getRecomputedControlSum() {
        return recomputedControlSum;
    }

    public boolean isAosPresent() {
        return aosPresent;
    }

    public boolean isBankProfileReviewRequired() {
        return bankProfileReviewRequired;
    }

    public boolean isAddressReadinessAttempted() {
        return addressReadinessAttempted;
    }

    public AddressReadinessAnalysis getAddressReadiness() {
        return addressReadiness;
    }

    public int getInformationalNoteCount() {
        return informationalNoteCount;
    }

    public int getReviewItemCount() {
        return reviewItemCount;
    }

    public int getFindingReviewItemCount() {
        return findingReviewItemCount;
    }

    public String getUserMessage() {
        return userMessage;
    }

    /** Whether the run committed an output file. */
    public boolean wroteOutput() {
        return outputPath != null;
    }

    static Builder builder(Outcome outcome, MigrationPresentationState state) {
        return new Builder(outcome, state);
    }

    static final class Builder {
        private Outcome outcome;
        private MigrationPresentationState presentationState;
        private MigrationBlockReason blockReason;
        private String sourceFileName;
        private SepaSchema sourceSchema;
        private SepaSchema targetSchema;
        private MigrationPath migrationPath;
        private PaymentKind paymentFamily;
        private DirectDebitScheme targetScheme;
        private SchemaValidationResult sourceValidation;
        private SchemaValidationResult targetValidation;
        private Path outputPath;
        private List<MigrationExtractionFinding> extractionFindings;
        private List<MigrationConversionFinding> conversionFindings;
        private Integer recomputedTransactionCount;
        private BigDecimal recomputedControlSum;
        private boolean aosPresent;
        private boolean bankProfileReviewRequired;
        private boolean addressReadinessAttempted;
        private AddressReadinessAnalysis addressReadiness;
        private int informationalNoteCount;
        private int reviewItemCount;
        private int findingReviewItemCount;
        private String userMessage;

        private Builder(Outcome outcome, MigrationPresentationState state) {
            this.outcome = outcome;
            this.presentationState = state;
            this.blockReason = MigrationBlockReason.NONE;
        }

        Builder blockReason(MigrationBlockReason value) {
            this.blockReason = value;
            return this;
        }

        Builder sourceFileName(String value) {
            this.sourceFileName = value;
            return this;
        }

        Builder sourceSchema(SepaSchema value) {
            this.sourceSchema = value;
            return this;
        }

        Builder targetSchema(SepaSchema value) {
            this.targetSchema = value;
            return this;
        }

        Builder migrationPath(MigrationPath value) {
            this.migrationPath = value;
            return this;
        }

        Builder paymentFamily(PaymentKind value) {
            this.paymentFamily = value;
            return this;
        }

        Builder targetScheme(DirectDebitScheme value) {
            this.targetScheme = value;
            return this;
        }

        Builder sourceValidation(SchemaValidationResult value) {
            this.sourceValidation = value;
            return this;
        }

        Builder targetValidation(SchemaValidationResult value) {
            this.targetValidation = value;
            return this;
        }

        Builder outputPath(Path value) {
            this.outputPath = value;
            return this;
        }

        Builder extractionFindings(List<MigrationExtractionFinding> value) {
            this.extractionFindings = value;
            return this;
        }

        Builder conversionFindings(List<MigrationConversionFinding> value) {
            this.conversionFindings = value;
            return this;
        }

        Builder recomputedTransactionCount(Integer value) {
            this.recomputedTransactionCount = value;
            return this;
        }

        Builder recomputedControlSum(BigDecimal value) {
            this.recomputedControlSum = value;
            return this;
        }

        Builder aosPresent(boolean value) {
            this.aosPresent = value;
            return this;
        }

        Builder bankProfileReviewRequired(boolean value) {
            this.bankProfileReviewRequired = value;
            return this;
        }

        Builder addressReadinessAttempted(boolean value) {
            this.addressReadinessAttempted = value;
            return this;
        }

        Builder addressReadiness(AddressReadinessAnalysis value) {
            this.addressReadiness = value;
            return this;
        }

        Builder informationalNoteCount(int value) {
            this.informationalNoteCount = value;
            return this;
        }

        Builder reviewItemCount(int value) {
            this.reviewItemCount = value;
            return this;
        }

        Builder findingReviewItemCount(int value) {
            this.findingReviewItemCount = value;
            return this;
        }

        Builder userMessage(String value) {
            this.userMessage = value;
            return this;
        }

        MigrationRunResult build() {
            return new MigrationRunResult(this);
        }
    }
}
