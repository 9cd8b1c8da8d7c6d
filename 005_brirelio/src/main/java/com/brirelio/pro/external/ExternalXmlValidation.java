package com.brirelio.pro.external;

import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.service.i18n.ServiceText;

/**
 * Result of validating a user-supplied XML file against the supported SEPA
 * schemas, together with a localized message for the user.
 */
public final class ExternalXmlValidation {

    /**
     * Only VALID and INVALID carry a schema result. The other statuses leave it null.
     */
    public enum Status {
        /** Structurally understood; schema validation passed. */
        VALID,
        /** Structurally understood; schema validation reported errors. */
        INVALID,
        /** The root namespace does not match any supported schema. */
        UNSUPPORTED_NAMESPACE,
        /** Not well-formed XML. */
        MALFORMED,
        /** The file could not be read (missing, a directory, or an I/O error). */
        UNREADABLE
    }

    private final Status status;
    private final String fileName;
    private final String detectedNamespace;
    private final SchemaValidationResult schemaValidation;
    private final String userMessage;

    private ExternalXmlValidation(Status status, String fileName, String detectedNamespace,
            SchemaValidationResult schemaValidation, String userMessage) {
        this.status = status;
        this.fileName = fileName;
        this.detectedNamespace = detectedNamespace;
        this.schemaValidation = schemaValidation;
        this.userMessage = userMessage;
    }

    /**
     * The message names the schema taken from the result, so the result must not be null.
     */
    static ExternalXmlValidation valid(String fileName, String namespace, SchemaValidationResult result) {
        return new ExternalXmlValidation(Status.VALID, fileName, namespace, result,
                ServiceText.t("external.valid", fileName, result.getSchema().getLabel()));
    }

    /**
     * The count form lets the message text follow the number of errors, for example one error
     * versus several.
     */
    static ExternalXmlValidation invalid(String fileName, String namespace, SchemaValidationResult result) {
        int errors = result.getErrorCount();
        return new ExternalXmlValidation(Status.INVALID, fileName, namespace, result,
                ServiceText.count("external.invalid", errors, fileName, result.getSchema().getLabel()));
    }

    /**
     * A null or blank namespace selects the message without a namespace. The namespace is still
     * stored exactly as given, and there is no schema result.
     */
    static ExternalXmlValidation unsupported(String fileName, String namespace) {
        String message = namespace == null || namespace.trim().isEmpty()
                ? ServiceText.t("external.unsupported.noNamespace", fileName, supportedVersions())
                : ServiceText.t("external.unsupported.namespace", fileName, namespace, supportedVersions());
        return new ExternalXmlValidation(Status.UNSUPPORTED_NAMESPACE, fileName, namespace, null, message);
    }

    /**
     * A null or blank detail falls back to the message without a detail. The namespace and schema
     * result are always null here, because parsing never got far enough to know them.
     */
    static ExternalXmlValidation malformed(String fileName, String detail) {
        String message = detail == null || detail.trim().isEmpty()
                ? ServiceText.t("external.malformed", fileName)
                : ServiceText.t("external.malformed.detail", fileName, detail);
        return new ExternalXmlValidation(Status.MALFORMED, fileName, null, null, message);
    }

    static ExternalXmlValidation unreadable(String fileName) {
        return new ExternalXmlValidation(Status.UNREADABLE, fileName, null, null,
                ServiceText.t("external.unreadable", fileName));
    }

    /**
     * Joins the labels of every SepaSchema constant in declaration order with ", ", so two schemas
     * read "A, B". Adding a constant changes every unsupported-namespace message.
     */
    private static String supportedVersions() {
        StringBuilder sb = new StringBuilder();
        for (SepaSchema schema : SepaSchema.values()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(schema.getLabel());
        }
        return sb.toString();
    }

    public Status getStatus() {
        return status;
    }

    /** The file's name, for display. */
    public String getFileName() {
        return fileName;
    }

    /** The detected root namespace, or {@code null} when none could be read. */
    public String getDetectedNamespace() {
        return detectedNamespace;
    }

    /** The schema validation result, or null when it did not run. */
    public SchemaValidationResult getSchemaValidation() {
        return schemaValidation;
    }

    /**
     * The message is localized when the object is built, so it keeps the language active at that
     * moment.
     */
    public String getUserMessage() {
        return userMessage;
    }
}
