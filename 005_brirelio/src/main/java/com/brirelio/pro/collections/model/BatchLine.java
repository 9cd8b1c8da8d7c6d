package com.brirelio.pro.collections.model;

import com.brirelio.model.dd.SequenceType;

/** One payment of a collection: a mandate, an amount (canonical, two decimals) and a sequence. */
public final class BatchLine {

    private String id;
    private String mandateId;
    private String amount;
    private String remittance;
    private SequenceType sequenceType;

    public BatchLine() {
    }

    public BatchLine(String id, String mandateId, String amount, String remittance,
                     SequenceType sequenceType) {
        this.id = id;
        this.mandateId = mandateId;
        this.amount = amount;
        this.remittance = remittance;
        this.sequenceType = sequenceType;
    }

    public String getId() {
        return id;
    }

    public String getMandateId() {
        return mandateId;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemittance() {
        return remittance;
    }

    /** Null while the user still has to choose it (drafts only). */
    public SequenceType getSequenceType() {
        return sequenceType;
    }
}
