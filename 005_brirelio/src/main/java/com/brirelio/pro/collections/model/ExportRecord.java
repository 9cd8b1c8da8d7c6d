package com.brirelio.pro.collections.model;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The history of one export: what was written, where its archived copy lies (with its sha256),
 * and where the user's copy went. No setters; changes return copies.
 */
public final class ExportRecord {

    private String id;
    private String batchId;
    private String batchName;
    private CreditorSnapshot creditor;
    private DirectDebitScheme scheme;
    private DirectDebitVersion version;
    private String collectionDate;
    private String messageId;
    private int transactionCount;
    private String totalAmount;
    private String sha256;
    private String archiveFileName;
    private long createdAt;
    private String destinationPath;
    private DestinationState destinationState;
    private Long uploadReportedAt;
    private List<ExportedLine> lines = new ArrayList<>();

    public ExportRecord() {
    }

    public ExportRecord(String id, String batchId, String batchName, CreditorSnapshot creditor,
                        DirectDebitScheme scheme, DirectDebitVersion version, String collectionDate,
                        String messageId, int transactionCount, String totalAmount, String sha256,
                        String archiveFileName, long createdAt, String destinationPath,
                        DestinationState destinationState, List<ExportedLine> lines) {
        this.id = id;
        this.batchId = batchId;
        this.batchName = batchName;
        this.creditor = creditor;
        this.scheme = scheme;
        this.version = version;
        this.collectionDate = collectionDate;
        this.messageId = messageId;
        this.transactionCount = transactionCount;
        this.totalAmount = totalAmount;
        this.sha256 = sha256;
        this.archiveFileName = archiveFileName;
        this.createdAt = createdAt;
        this.destinationPath = destinationPath;
        this.destinationState = destinationState;
        this.lines = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
    }

    /** A copy with the upload report time set, or cleared with null. */
    public ExportRecord withUploadReported(Long reportedAt) {
        ExportRecord copy = copy();
        copy.uploadReportedAt = reportedAt;
        return copy;
    }

    /** A copy with the user's destination and its state. */
    public ExportRecord withDestination(String destinationPath, DestinationState state) {
        ExportRecord copy = copy();
        copy.destinationPath = destinationPath;
        copy.destinationState = state;
        return copy;
    }

    private ExportRecord copy() {
        ExportRecord copy = new ExportRecord(id, batchId, batchName, creditor, scheme, version,
                collectionDate, messageId, transactionCount, totalAmount, sha256, archiveFileName,
                createdAt, destinationPath, destinationState, lines);
        copy.uploadReportedAt = uploadReportedAt;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    public CreditorSnapshot getCreditor() {
        return creditor;
    }

    public DirectDebitScheme getScheme() {
        return scheme;
    }

    public DirectDebitVersion getVersion() {
        return version;
    }

    public String getCollectionDate() {
        return collectionDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /** Lower-case hexadecimal SHA-256 of the archived file. */
    public String getSha256() {
        return sha256;
    }

    public String getArchiveFileName() {
        return archiveFileName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public DestinationState getDestinationState() {
        return destinationState;
    }

    public boolean isUploadReported() {
        return uploadReportedAt != null;
    }

    /** When the user reported the upload to the bank, or null. */
    public Long getUploadReportedAt() {
        return uploadReportedAt;
    }

    public List<ExportedLine> getLines() {
        return lines == null ? Collections.<ExportedLine>emptyList() : Collections.unmodifiableList(lines);
    }
}
