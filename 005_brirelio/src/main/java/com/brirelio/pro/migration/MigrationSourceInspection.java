/*
 * Holds the outcome of inspecting one XML source for migration: a status, the file name, what was
 * detected and a user message. Instances come only from the package-private factories, which
 * decide which fields are filled and which ServiceText key and arguments form the message; the
 * getters return those values unchanged. Fields a status does not reach stay null: only
 * MIGRATION_AVAILABLE carries a migration path, and malformed or unreadable results carry no
 * namespace, schema or validation.
 */
package com.brirelio.pro.migration;

import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.service.i18n.ServiceText;

/** User-safe source inspection outcome. */
public final class MigrationSourceInspection {

    /**
     * Each constant is produced by exactly one factory method below.
     */
    public enum Status {
        MIGRATION_AVAILABLE,
        ALREADY_CURRENT,
        SOURCE_INVALID,
        UNSUPPORTED_PAIN_VERSION,
        NOT_SEPA_PAIN,
        MALFORMED,
        UNREADABLE
    }

    private final Status status;
    private final String fileName;
    private final String detectedNamespace;
    private final SepaSchema detectedSchema;
    private final MigrationPath migrationPath;
    private final SchemaValidationResult sourceValidation;
    /**
     * The text is resolved once, at construction, from a message key with the file name and other
     * details as arguments.
     */
    private final String userMessage;

    private MigrationSourceInspection(Status status, String fileName, String detectedNamespace,
            SepaSchema detectedSchema, MigrationPath migrationPath,
            SchemaValidationResult sourceValidation, String userMessage) {
        this.status = status;
        this.fileName = fileName;
        this.detectedNamespace = detectedNamespace;
        this.detectedSchema = detectedSchema;
        this.migrationPath = migrationPath;
        this.sourceValidation = sourceValidation;
        this.userMessage = userMessage;
    }

    /**
     * The message shows the file, the detected schema's label and the path target's label, so
     * schema and path must be non-null here.
     */
    static MigrationSourceInspection migrationAvailable(String fileName, String namespace,
            SepaSchema schema, MigrationPath path, SchemaValidationResult validation) {
        return new MigrationSourceInspection(Status.MIGRATION_AVAILABLE, fileName, namespace,
                schema, path, validation,
                ServiceText.t("migration.inspection.available",
                        fileName, schema.getLabel(), path.getTarget().getLabel()));
    }

    /**
     * Used for a valid source whose schema has no migration path, so the path stays null while the
     * validation is kept.
     */
    static MigrationSourceInspection alreadyCurrent(String fileName, String namespace,
            SepaSchema schema, SchemaValidationResult validation) {
        return new MigrationSourceInspection(Status.ALREADY_CURRENT, fileName, namespace,
                schema, null, validation,
                ServiceText.t("migration.inspection.alreadyCurrent", fileName, schema.getLabel()));
    }

    static MigrationSourceInspection sourceInvalid(String fileName, String namespace,
            SepaSchema schema, SchemaValidationResult validation) {
        // The error count is passed both as the count that selects the message form and as the
        // displayed number; for example, 3 errors is passed as 3 and as "3".
        int errors = validation.getErrorCount();
        return new MigrationSourceInspection(Status.SOURCE_INVALID, fileName, namespace,
                schema, null, validation,
                ServiceText.count("migration.inspection.sourceInvalid", errors,
                        fileName, schema.getLabel(), String.valueOf(errors)));
    }

    /**
     * The unrecognised namespace is echoed in the message; schema, path and validation stay null
     * because no known schema matched.
     */
    static MigrationSourceInspection unsupportedPainVersion(String fileName, String namespace) {
        return new MigrationSourceInspection(Status.UNSUPPORTED_PAIN_VERSION, fileName, namespace,
                null, null, null,
                ServiceText.t("migration.inspection.unsupportedVersion", fileName, namespace));
    }

    static MigrationSourceInspection notSepaPain(String fileName, String namespace) {
        // A null, empty or whitespace-only namespace selects the key without a namespace, so the
        // message does not show a blank value.
        String message = namespace == null || namespace.trim().isEmpty()
                ? ServiceText.t("migration.inspection.notSepaPain.noNamespace", fileName)
                : ServiceText.t("migration.inspection.notSepaPain.namespace", fileName, namespace);
        return new MigrationSourceInspection(Status.NOT_SEPA_PAIN, fileName, namespace,
                null, null, null, message);
    }

    static MigrationSourceInspection malformed(String fileName, String detail) {
        // Like the namespace case: a blank or null detail selects the plain malformed message
        // instead of the detailed one.
        String message = detail == null || detail.trim().isEmpty()
                ? ServiceText.t("migration.inspection.malformed", fileName)
                : ServiceText.t("migration.inspection.malformed.detail", fileName, detail);
        return new MigrationSourceInspection(Status.MALFORMED, fileName, null, null, null, null, message);
    }

    static MigrationSourceInspection unreadable(String fileName) {
        return new MigrationSourceInspection(Status.UNREADABLE, fileName, null, null, null, null,
                ServiceText.t("migration.source.unreadable", fileName));
    }

    public Status getStatus() {
        return status;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDetectedNamespace() {
        return detectedNamespace;
    }

    public SepaSchema getDetectedSchema() {
        return detectedSchema;
    }

    public MigrationPath getMigrationPath() {
        return migrationPath;
    }

    public SchemaValidationResult getSourceValidation() {
        return sourceValidation;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
