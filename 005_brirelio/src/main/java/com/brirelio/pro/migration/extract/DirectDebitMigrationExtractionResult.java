/*
 * Holds the outcome of one direct-debit re-extraction: a status, the file name, the source schema,
 * an optional document, a read-only list of findings and a localized user message. Instances come
 * only from three factories, each fixing the status. extracted derives EXTRACTED or
 * EXTRACTED_WITH_BLOCKING_FINDINGS from the findings. extractionFailed carries at most one finding
 * and no document. ineligibleInspection carries neither schema nor document. The query methods
 * work out blocking status from the stored findings on each call rather than caching it.
 */
package com.brirelio.pro.migration.extract;

import com.brirelio.pro.migration.model.MigrationDirectDebitDocument;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Direct-debit analogue of {@link MigrationExtractionResult}.
 */
public final class DirectDebitMigrationExtractionResult {

    public enum Status {
        /** Re-extracted into a document with no blocking finding. */
        EXTRACTED,
        /** Re-extracted, but at least one finding is blocking. */
        EXTRACTED_WITH_BLOCKING_FINDINGS,
        /** The source could not be (re-)read into a document; structured failure in the findings. */
        EXTRACTION_FAILED,
        /** The inspection result does not authorise extracting this file as direct debit. */
        INELIGIBLE_INSPECTION
    }

    private final Status status;
    private final String fileName;
    /**
     * ineligibleInspection always stores null here; the other factories store whatever schema the
     * caller passes.
     */
    private final SepaSchema sourceSchema;
    /**
     * Null for EXTRACTION_FAILED and INELIGIBLE_INSPECTION; non-null in both extracted states,
     * because extracted rejects a null document.
     */
    private final MigrationDirectDebitDocument document;
    private final List<MigrationExtractionFinding> findings;
    private final String userMessage;

    private DirectDebitMigrationExtractionResult(Status status, String fileName, SepaSchema sourceSchema,
                                                 MigrationDirectDebitDocument document,
                                                 List<MigrationExtractionFinding> findings,
                                                 String userMessage) {
        this.status = status;
        this.fileName = fileName;
        this.sourceSchema = sourceSchema;
        this.document = document;
        // Copies the caller's list before wrapping it, so later changes to the passed list do not
        // show in this result. A null list becomes an empty one, so the query methods can iterate
        // without a null check.
        this.findings = findings == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(findings));
        this.userMessage = userMessage;
    }

    public static DirectDebitMigrationExtractionResult extracted(
            String fileName,
            SepaSchema sourceSchema,
            MigrationDirectDebitDocument document,
            List<MigrationExtractionFinding> findings) {
        if (document == null) {
            throw new IllegalArgumentException("document is required for a successful extraction");
        }
        // Stops at the first blocking finding: one blocking finding among five informational ones
        // is enough to select EXTRACTED_WITH_BLOCKING_FINDINGS. A null findings list counts as
        // having no blocking finding.
        boolean blocking = false;
        if (findings != null) {
            for (MigrationExtractionFinding f : findings) {
                if (f.isBlocking()) {
                    blocking = true;
                    break;
                }
            }
        }
        Status status = blocking ? Status.EXTRACTED_WITH_BLOCKING_FINDINGS : Status.EXTRACTED;
        String message = blocking
                ? ServiceText.t("migration.extraction.extracted.blocking", fileName)
                : ServiceText.t("migration.extraction.extracted", fileName);
        return new DirectDebitMigrationExtractionResult(status, fileName, sourceSchema, document, findings, message);
    }

    public static DirectDebitMigrationExtractionResult extractionFailed(
            String fileName,
            SepaSchema sourceSchema,
            MigrationExtractionFinding finding,
            String userMessage) {
        // A null finding leaves the list empty, so an EXTRACTION_FAILED result may carry no
        // finding at all, and only its status then signals the failure.
        List<MigrationExtractionFinding> f = new ArrayList<>();
        if (finding != null) {
            f.add(finding);
        }
        return new DirectDebitMigrationExtractionResult(
                Status.EXTRACTION_FAILED, fileName, sourceSchema, null, f, userMessage);
    }

    public static DirectDebitMigrationExtractionResult ineligibleInspection(String fileName, String userMessage) {
        return new DirectDebitMigrationExtractionResult(
                Status.INELIGIBLE_INSPECTION, fileName, null, null, Collections.emptyList(), userMessage);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * False for both EXTRACTION_FAILED and INELIGIBLE_INSPECTION, so it is not simply the opposite
     * of a failure.
     */
    public boolean isExtracted() {
        return status == Status.EXTRACTED || status == Status.EXTRACTED_WITH_BLOCKING_FINDINGS;
    }

    public String getFileName() {
        return fileName;
    }

    public SepaSchema getSourceSchema() {
        return sourceSchema;
    }

    public MigrationDirectDebitDocument getDocument() {
        return document;
    }

    public List<MigrationExtractionFinding> getFindings() {
        return findings;
    }

    /**
     * Builds a new filtered list on every call; callers that need only a yes or no can use
     * hasBlockingFindings, which stops at the first match.
     */
    public List<MigrationExtractionFinding> getBlockingFindings() {
        List<MigrationExtractionFinding> blocking = new ArrayList<>();
        for (MigrationExtractionFinding f : findings) {
            if (f.isBlocking()) {
                blocking.add(f);
            }
        }
        return Collections.unmodifiableList(blocking);
    }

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
