package com.brirelio.pro.validationreport;

import com.brirelio.pro.diagnostics.ValidationReportData;
import com.brirelio.pro.schema.SchemaValidationResult;

import java.util.Collections;

/**
 * Data-only input for the validation report.
 *
 * <p>The grouped metrics travel inside {@link ValidationReportData}; the rest
 * are plain fields the caller pre-formats. The schema validation block is
 * optional and attached by {@link #withSchemaValidation}, or set by
 * {@link #forExternalXml}.
 *
 * <p>The {@link ValidationReportType} marks which report flow produced this
 * data. {@code data} is always present.
 */
public final class ValidationReport {

    private final ValidationReportType type;
    private final String productName;
    private final String title;
    private final String generatedAt;
    private final String inputFileName;
    private final String sepaFormat;
    private final String dateLabel;
    private final String executionDate;
    private final ValidationReportData data;
    private final SchemaValidationResult schemaValidation;
    private final String generatedFileName;
    /** The mapping name; null when none was attached. */
    private final String mappingName;
    /** The selected profile's display label; null when no profile was attached. */
    private final String profileLabel;
    /** The selected profile's name; null when no profile was attached. */
    private final String profileName;

    public ValidationReport(String productName,
                            String title,
                            String generatedAt,
                            String inputFileName,
                            String sepaFormat,
                            String executionDate,
                            ValidationReportData data) {
        // The default date label is a fixed English string; it is not localised here.
        this(productName, title, generatedAt, inputFileName, sepaFormat,
                "Execution date", executionDate, data);
    }

    public ValidationReport(String productName,
                            String title,
                            String generatedAt,
                            String inputFileName,
                            String sepaFormat,
                            String dateLabel,
                            String executionDate,
                            ValidationReportData data) {
        // The public constructors always build an INPUT_VALIDATION report with no schema block,
        // mapping or profile.
        this(ValidationReportType.INPUT_VALIDATION, productName, title, generatedAt,
                inputFileName, sepaFormat, dateLabel, executionDate, data,
                null, null, null, null, null);
    }

    /**
     * Every instance and every copy is built here, so the data check holds for all of them. The
     * class keeps no mutable fields: the with-methods return new instances.
     */
    private ValidationReport(ValidationReportType type,
                             String productName,
                             String title,
                             String generatedAt,
                             String inputFileName,
                             String sepaFormat,
                             String dateLabel,
                             String executionDate,
                             ValidationReportData data,
                             SchemaValidationResult schemaValidation,
                             String generatedFileName,
                             String mappingName,
                             String profileLabel,
                             String profileName) {
        // Enforces the rule that data is always present.
        if (data == null) {
            throw new IllegalArgumentException("data is required");
        }
        this.type = type;
        this.productName = productName;
        this.title = title;
        this.generatedAt = generatedAt;
        this.inputFileName = inputFileName;
        this.sepaFormat = sepaFormat;
        this.dateLabel = dateLabel;
        this.executionDate = executionDate;
        this.data = data;
        this.schemaValidation = schemaValidation;
        this.generatedFileName = generatedFileName;
        this.mappingName = mappingName;
        this.profileLabel = profileLabel;
        this.profileName = profileName;
    }

    /** Returns a copy with the optional schema validation block attached. */
    public ValidationReport withSchemaValidation(SchemaValidationResult result,
                                                 String generatedFileName) {
        // Replaces both the schema result and the file name, and keeps the mapping and profile.
        // Passing null clears a block attached earlier.
        return new ValidationReport(type, productName, title, generatedAt, inputFileName,
                sepaFormat, dateLabel, executionDate, data,
                result, generatedFileName, mappingName, profileLabel, profileName);
    }

    /** Returns a copy that carries the trimmed mapping name, or this when the name is blank. */
    public ValidationReport withMapping(String mappingName) {
        // A blank name returns this unchanged, so a mapping attached earlier is kept, not cleared.
        // A stored name is always trimmed.
        if (mappingName == null || mappingName.trim().isEmpty()) {
            return this;
        }
        return new ValidationReport(type, productName, title, generatedAt, inputFileName,
                sepaFormat, dateLabel, executionDate, data,
                schemaValidation, generatedFileName, mappingName.trim(),
                profileLabel, profileName);
    }

    /** Returns a copy with the selected profile attached, or this when either value is blank. */
    public ValidationReport withProfile(String profileLabel, String profileName) {
        // Both values must be non-blank; if either is blank nothing is attached, so a profile
        // never has only one of the two.
        if (profileLabel == null || profileLabel.trim().isEmpty()
                || profileName == null || profileName.trim().isEmpty()) {
            return this;
        }
        return new ValidationReport(type, productName, title, generatedAt, inputFileName,
                sepaFormat, dateLabel, executionDate, data,
                schemaValidation, generatedFileName, mappingName,
                profileLabel.trim(), profileName.trim());
    }

    /**
     * Builds an external XML validation report. The validated schema label
     * takes the format slot, the XML file name the generated-file slot, and
     * the data carries no transactions.
     */
    public static ValidationReport forExternalXml(String productName,
                                                  String title,
                                                  String generatedAt,
                                                  String xmlFileName,
                                                  SchemaValidationResult result) {
        // Checked before result.getSchema() is read for the format slot.
        if (result == null) {
            throw new IllegalArgumentException("result is required");
        }
        // The input file name, date label and execution date stay null. The data has an empty list
        // and null metrics, which satisfies the data check.
        return new ValidationReport(ValidationReportType.EXTERNAL_XML_VALIDATION,
                productName, title, generatedAt, null, result.getSchema().getLabel(),
                null, null, new ValidationReportData(Collections.emptyList(), null, null),
                result, xmlFileName, null, null, null);
    }

    public ValidationReportType getType() {
        return type;
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return title;
    }

    /** The generation time, pre-formatted. */
    public String getGeneratedAt() {
        return generatedAt;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public String getSepaFormat() {
        return sepaFormat;
    }

    /** The label for the date slot ("Execution date" by default). */
    public String getDateLabel() {
        return dateLabel;
    }

    public String getExecutionDate() {
        return executionDate;
    }

    /** The grouped validation metrics. */
    public ValidationReportData getData() {
        return data;
    }

    /** The optional schema validation result; null when none was attached. */
    public SchemaValidationResult getSchemaValidation() {
        return schemaValidation;
    }

    /** The file the schema validation ran against; null when none was attached. */
    public String getGeneratedFileName() {
        return generatedFileName;
    }

    /** The mapping name; null when none was attached. */
    public String getMappingName() {
        return mappingName;
    }

    /** The selected profile's display label; null when no profile was attached. */
    public String getProfileLabel() {
        return profileLabel;
    }

    /** The selected profile's name; null when no profile was attached. */
    public String getProfileName() {
        return profileName;
    }
}
