package com.brirelio.pro.payments.model;

import com.brirelio.model.PainVersion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A payment batch: a draft, or once exported, history pointing at its export record. No setters;
 * exported() returns the exported copy.
 */
public final class PaymentBatch {

    private String id;
    private String debtorProfileId;
    private String name;
    private String executionDate;
    private PainVersion version;
    private PaymentBatchStatus status;
    private List<PaymentLine> lines = new ArrayList<>();
    private String exportId;
    private String sourceBatchId;
    private long createdAt;
    private long updatedAt;

    public PaymentBatch() {
    }

    public PaymentBatch(String id, String debtorProfileId, String name, String executionDate,
                        PainVersion version, PaymentBatchStatus status, List<PaymentLine> lines,
                        String exportId, String sourceBatchId, long createdAt, long updatedAt) {
        this.id = id;
        this.debtorProfileId = debtorProfileId;
        this.name = name;
        this.executionDate = executionDate;
        this.version = version;
        this.status = status;
        this.lines = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        this.exportId = exportId;
        this.sourceBatchId = sourceBatchId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /** The exported copy of this batch, pointing at its export record. */
    public PaymentBatch exported(String exportId, long now) {
        return new PaymentBatch(id, debtorProfileId, name, executionDate, version,
                PaymentBatchStatus.EXPORTED, lines, exportId, sourceBatchId, createdAt, now);
    }

    /** The sum of the line amounts; a missing or unreadable amount counts as zero. */
    public BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (PaymentLine line : getLines()) {
            try {
                total = total.add(new BigDecimal(line.getAmount()));
            } catch (RuntimeException e) {
                // not an amount: left out of the total
            }
        }
        return total;
    }

    public String getId() {
        return id;
    }

    public String getDebtorProfileId() {
        return debtorProfileId;
    }

    public String getName() {
        return name;
    }

    /** ISO date (yyyy-MM-dd). */
    public String getExecutionDate() {
        return executionDate;
    }

    public PainVersion getVersion() {
        return version;
    }

    public PaymentBatchStatus getStatus() {
        return status;
    }

    public List<PaymentLine> getLines() {
        return lines == null ? Collections.<PaymentLine>emptyList() : Collections.unmodifiableList(lines);
    }

    /** The line with this id, or null. */
    public PaymentLine findLine(String lineId) {
        for (PaymentLine line : getLines()) {
            if (line.getId().equals(lineId)) {
                return line;
            }
        }
        return null;
    }

    public String getExportId() {
        return exportId;
    }

    /** The exported batch this draft repeats, or null. */
    public String getSourceBatchId() {
        return sourceBatchId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
