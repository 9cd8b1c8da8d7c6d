package com.brirelio.pro.collections;

import com.brirelio.model.dd.SequenceType;

/**
 * One draft collection line: which mandate, what amount, what remittance, and which
 * sequence type to use.
 */
public final class DraftLineInput {

    public final String mandateId;
    public final String amount;
    public final String remittance;
    public final SequenceType sequenceType;

    /** Whether the operator must choose the sequence type; such a line carries none. */
    public final boolean sequenceToChoose;

    /**
     * Lines built here always have sequenceToChoose false; sequenceType is kept as passed.
     */
    public DraftLineInput(String mandateId, String amount, String remittance, SequenceType sequenceType) {
        this(mandateId, amount, remittance, sequenceType, false);
    }

    private DraftLineInput(String mandateId, String amount, String remittance,
                           SequenceType sequenceType, boolean sequenceToChoose) {
        this.mandateId = mandateId;
        this.amount = amount;
        this.remittance = remittance;
        this.sequenceType = sequenceType;
        this.sequenceToChoose = sequenceToChoose;
    }

    /** A line whose sequence the operator must pick. */
    public static DraftLineInput withSequenceToChoose(String mandateId, String amount, String remittance) {
        // On such a line sequenceType is always null, so read sequenceToChoose before
        // sequenceType.
        return new DraftLineInput(mandateId, amount, remittance, null, true);
    }
}
