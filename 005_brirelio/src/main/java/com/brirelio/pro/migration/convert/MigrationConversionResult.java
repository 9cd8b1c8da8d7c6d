package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.extract.MigrationExtractionFinding;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable outcome of one credit-transfer conversion attempt. The status decides which fields mean
 * anything: results blocked before the mapper audit carry no totals,
 * and only CONVERTED carries an output path.
 */
public final class MigrationConversionResult {

    public enum Status {
        CONVERTED,
        CONVERSION_BLOCKED,
        TARGET_GENERATION_FAILED,
        TARGET_SCHEMA_INVALID,
        OUTPUT_FAILED
    }

    private final Status status;
    private final SepaSchema sourceSchema;
    private final SepaSchema targetSchema;
    private final MigrationPath migrationPath;
    private final Path outputPath;
    private final SchemaValidationResult targetValidation;
    private final List<MigrationExtractionFinding> extractionFindings;
    private final List<MigrationConversionFinding> conversionFindings;
    /**
     * Boxed so that "not computed" stays null. Blocked results from the checks that run before the
     * audit never set totals.
     */
    private final Integer recomputedTransactionCount;
    private final BigDecimal recomputedControlSum;
    private final String userMessage;

    private MigrationConversionResult(Builder b) {
        this.status = b.status;
        this.sourceSchema = b.sourceSchema;
        this.targetSchema = b.targetSchema;
        this.migrationPath = b.migrationPath;
        // A path set on the builder is dropped for every status except CONVERTED. A non-null
        // getOutputPath() therefore means the file was committed at that path.
        this.outputPath = b.status == Status.CONVERTED ? b.outputPath : null;
        this.targetValidation = b.targetValidation;
        // Both lists are copied and then wrapped, so later changes to the caller's list never show
        // through. A null list becomes an empty one, so the findings getters never return null.
        this.extractionFindings = unmodifiable(b.extractionFindings);
        this.conversionFindings = unmodifiableConversion(b.conversionFindings);
        this.recomputedTransactionCount = b.recomputedTransactionCount;
        this.recomputedControlSum = b.recomputedControlSum;
        this.userMessage = b.userMessage;
    }

    private static List<MigrationExtractionFinding> unmodifiable(
            List<MigrationExtractionFinding> in) {
        return in == null ? Collections.<MigrationExtractionFinding>emptyList()
                : Collections.unmodifiableList(
                        new ArrayList<MigrationExtractionFinding>(in));
    }

    private static List<MigrationConversionFinding> unmodifiableConversion(
            List<MigrationConversionFinding> in) {
        return in == null ? Collections.<MigrationConversionFinding>emptyList()
                : Collections.unmodifiableList(
                        new ArrayList<MigrationConversionFinding>(in));
    }

    public Status getStatus() {
        return status;
    }

    public boolean isConverted() {
        return status == Status.CONVERTED;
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

    public Path getOutputPath() {
        return outputPath;
    }

    public SchemaValidationResult getTargetValidation() {
        return targetValidation;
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

    public String getUserMessage() {
        return userMessage;
    }

    /**
     * Package-private, so results are only built inside this package. The status is fixed when the
     * builder is created; fields never set stay null or false.
     */
    static Builder builder(Status status) {
        return new Builder(status);
    }

    static final class Builder {

        private final Status status;
        private SepaSchema sourceSchema;
        private SepaSchema targetSchema;
        private MigrationPath migrationPath;
        private Path outputPath;
        private SchemaValidationResult targetValidation;
        private List<MigrationExtractionFinding> extractionFindings;
        private List<MigrationConversionFinding> conversionFindings;
        private Integer recomputedTransactionCount;
        private BigDecimal recomputedControlSum;
        private String userMessage;

        private Builder(Status status) {
            this.status = status;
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

        Builder outputPath(Path value) {
            this.outputPath = value;
            return this;
        }

        Builder targetValidation(SchemaValidationResult value) {
            this.targetValidation = value;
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

        /**
         * Count and control sum are set together so both always come from the same plan.
         */
        Builder recomputedTotals(Integer count, BigDecimal controlSum) {
            this.recomputedTransactionCount = count;
            this.recomputedControlSum = controlSum;
            return this;
        }

        Builder userMessage(String value) {
            this.userMessage = value;
            return this;
        }

        MigrationConversionResult build() {
            return new MigrationConversionResult(this);
        }
    }
}
