package com.brirelio.pro.collections.model;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection: a draft, or once exported, history pointing at its export record. No setters;
 * exported() returns the exported copy.
 */
public final class CollectionBatch {

    private String id;
    private String creditorProfileId;
    private String name;
    private String collectionDate;
    private DirectDebitScheme scheme;
    private DirectDebitVersion version;
    private BatchStatus status;
    private List<BatchLine> lines = new ArrayList<>();
    private String exportId;
    private String sourceBatchId;
    private long createdAt;
    private long updatedAt;

    public CollectionBatch() {
    }

    public CollectionBatch(String id, String creditorProfileId, String name, String collectionDate,
                           DirectDebitScheme scheme, DirectDebitVersion version, BatchStatus status,
                           List<BatchLine> lines, String exportId, String sourceBatchId,
                           long createdAt, long updatedAt) {
        this.id = id;
        this.creditorProfileId = creditorProfileId;
        this.name = name;
        this.collectionDate = collectionDate;
        this.scheme = scheme;
        this.version = version;
        this.status = status;
        this.lines = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        this.exportId = exportId;
        this.sourceBatchId = sourceBatchId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /** The exported copy of this batch, pointing at its export record. */
    public CollectionBatch exported(String exportId, long now) {
        return new CollectionBatch(id, creditorProfileId, name, collectionDate, scheme, version,
                BatchStatus.EXPORTED, lines, exportId, sourceBatchId, createdAt, now);
    }

    /** The sum of the line amounts; a missing or unreadable amount counts as zero. */
    public BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (BatchLine line : getLines()) {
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

    public String getCreditorProfileId() {
        return creditorProfileId;
    }

    public String getName() {
        return name;
    }

    /** ISO date (yyyy-MM-dd). */
    public String getCollectionDate() {
        return collectionDate;
    }

    public DirectDebitScheme getScheme() {
        return scheme;
    }

    public DirectDebitVersion getVersion() {
        return version;
    }

    public BatchStatus getStatus() {
        return status;
    }

    public List<BatchLine> getLines() {
        return lines == null ? Collections.<BatchLine>emptyList() : Collections.unmodifiableList(lines);
    }

    public String getExportId() {
        return exportId;
    }

    /** The exported collection this draft repeats, or null. */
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
