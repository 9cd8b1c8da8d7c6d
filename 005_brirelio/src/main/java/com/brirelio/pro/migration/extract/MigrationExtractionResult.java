package com.brirelio.pro.migration.extract;

import com.brirelio.pro.migration.model.MigrationDocument;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The structured outcome of re-extracting a credit-transfer migration source.
 *
 * A source that cannot be (re-)read into a document is an {@link Status#EXTRACTION_FAILED}
 * outcome without a document. A successful extraction with at least one blocking finding is
 * {@link Status#EXTRACTED_WITH_BLOCKING_FINDINGS}: it has a {@link #getDocument document} and
 * still carries its blocking findings.
 */
public final class MigrationExtractionResult {

    public enum Status {
        /** Re-extracted into a document; no finding is blocking. */
        EXTRACTED,
        /** Re-extracted into a document, but at least one finding is blocking. */
        EXTRACTED_WITH_BLOCKING_FINDINGS,
        /** The source could not be (re-)read into a document; see the structured findings. */
        EXTRACTION_FAILED,
        /** The inspection result does not authorise extracting this file as credit transfer. */
        INELIGIBLE_INSPECTION
    }

    private final Status status;
    private final String fileName;
    private final SepaSchema sourceSchema;
    private final MigrationDocument document;
    private final List<MigrationExtractionFinding> findings;
    private final String userMessage;

    /**
     * Findings are copied into an unmodifiable list, so the caller's later edits do not show. Null
     * becomes an empty list.
     */
    private MigrationExtractionResult(Status status,
                                      String fileName,
                                      SepaSchema sourceSchema,
                                      MigrationDocument document,
                                      List<MigrationExtractionFinding> findings,
                                      String userMessage) {
        this.status = status;
        this.fileName = fileName;
        this.sourceSchema = sourceSchema;
        this.document = document;
        this.findings = findings == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(findings));
        this.userMessage = userMessage;
    }

    /**
     * A successful extraction. The status is {@link Status#EXTRACTED_WITH_BLOCKING_FINDINGS} when
     * at least one finding is blocking.
     */
    public static MigrationExtractionResult extracted(String fileName,
                                                      SepaSchema sourceSchema,
                                                      MigrationDocument document,
                                                      List<MigrationExtractionFinding> findings) {
        // Requiring a document keeps the rule that isExtracted() implies getDocument() is
        // non-null.
        if (document == null) {
            throw new IllegalArgumentException("document is required for a successful extraction");
        }
        // One blocking finding switches the status, and the remaining findings are not checked.
        // Null or empty findings yield EXTRACTED.
        boolean blocking = false;
        if (findings != null) {
            for (MigrationExtractionFinding f : findings) {
                if (f.isBlocking()) {
                    blocking = true;
                    break;
                }
            }
        }
        Status status = blocking
                ? Status.EXTRACTED_WITH_BLOCKING_FINDINGS
                : Status.EXTRACTED;
        String message = blocking
                ? ServiceText.t("migration.extraction.extracted.blocking", fileName)
                : ServiceText.t("migration.extraction.extracted", fileName);
        return new MigrationExtractionResult(status, fileName, sourceSchema, document, findings, message);
    }

    /** The source could not be (re-)read into a document; no document exists. */
    public static MigrationExtractionResult extractionFailed(String fileName,
                                                             SepaSchema sourceSchema,
                                                             MigrationExtractionFinding finding,
                                                             String userMessage) {
        // A null finding leaves the failure with no findings, so hasBlockingFindings() is then
        // false despite EXTRACTION_FAILED.
        List<MigrationExtractionFinding> f = new ArrayList<>();
        if (finding != null) {
            f.add(finding);
        }
        return new MigrationExtractionResult(
                Status.EXTRACTION_FAILED, fileName, sourceSchema, null, f, userMessage);
    }

    /** The inspection result did not authorise extracting this file as credit transfer. */
    public static MigrationExtractionResult ineligibleInspection(String fileName, String userMessage) {
        // The source schema is null, because no schema was accepted for this file.
        return new MigrationExtractionResult(
                Status.INELIGIBLE_INSPECTION, fileName, null, null, java.util.Collections.emptyList(), userMessage);
    }

    public Status getStatus() {
        return status;
    }

    /** Whether a document was produced (with or without blocking findings). */
    public boolean isExtracted() {
        return status == Status.EXTRACTED || status == Status.EXTRACTED_WITH_BLOCKING_FINDINGS;
    }

    public String getFileName() {
        return fileName;
    }

    public SepaSchema getSourceSchema() {
        return sourceSchema;
    }

    public MigrationDocument getDocument() {
        return document;
    }

    public List<MigrationExtractionFinding> getFindings() {
        return findings;
    }

    /** The subset of findings that are blocking. */
    public List<MigrationExtractionFinding> getBlockingFindings() {
        // Rebuilt on every call. The result is unmodifiable, and edits go nowhere.
        List<MigrationExtractionFinding> blocking = new ArrayList<>();
        for (MigrationExtractionFinding f : findings) {
            if (f.isBlocking()) {
                blocking.add(f);
            }
        }
        return Collections.unmodifiableList(blocking);
    }

    /**
     * Same test as in extracted(), but it runs over the stored copy of the findings.
     */
    public boolean hasBlockingFindings() {
        for (MigrationExtractionFinding f : findings) {
            if (f.isBlocking()) {
                return true;
            }
        }
        return false;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
