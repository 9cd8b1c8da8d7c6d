package com.brirelio.pro.payments.model;

import com.brirelio.model.PainVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The history of one pain.001 export: what was written, where its archived copy lies (with its
 * sha256), and where the user's copy went. No setters; changes return copies.
 */
public final class PaymentExportRecord {

    private String id;
    private String batchId;
    private String batchName;
    private DebtorSnapshot debtor;
    private PainVersion version;
    private String executionDate;
    private String messageId;
    private int transactionCount;
    private String totalAmount;
    private String sha256;
    private String archiveFileName;
    private long createdAt;
    private String destinationPath;
    private PaymentDestinationState destinationState;
    private Long uploadReportedAt;
    private List<ExportedPayment> lines = new ArrayList<>();

    public PaymentExportRecord() {
    }

    public PaymentExportRecord(String id, String batchId, String batchName, DebtorSnapshot debtor,
                               PainVersion version, String executionDate, String messageId,
                               int transactionCount, String totalAmount, String sha256,
                               String archiveFileName, long createdAt, String destinationPath,
                               PaymentDestinationState destinationState, List<ExportedPayment> lines) {
        this.id = id;
        this.batchId = batchId;
        this.batchName = batchName;
        this.debtor = debtor;
        this.version = version;
        this.executionDate = executionDate;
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
    public PaymentExportRecord withUploadReported(Long reportedAt) {
        PaymentExportRecord copy = copy();
        copy.uploadReportedAt = reportedAt;
        return copy;
    }

    /** A copy with the user's destination and its state. */
    public PaymentExportRecord withDestination(String destinationPath, PaymentDestinationState state) {
        PaymentExportRecord copy = copy();
        copy.destinationPath = destinationPath;
        copy.destinationState = state;
        return copy;
    }

    private PaymentExportRecord copy() {
        PaymentExportRecord copy = new PaymentExportRecord(id, batchId, batchName, debtor, version,
                executionDate, messageId, transactionCount, totalAmount, sha256, archiveFileName,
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

    public DebtorSnapshot getDebtor() {
        return debtor;
    }

    public PainVersion getVersion() {
        return version;
    }

    public String getExecutionDate() {
        return executionDate;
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

    public PaymentDestinationState getDestinationState() {
        return destinationState;
    }

    public boolean isUploadReported() {
        return uploadReportedAt != null;
    }

    /** When the user reported the upload to the bank, or null. */
    public Long getUploadReportedAt() {
        return uploadReportedAt;
    }

    public List<ExportedPayment> getLines() {
        return lines == null ? Collections.<ExportedPayment>emptyList() : Collections.unmodifiableList(lines);
    }
}
