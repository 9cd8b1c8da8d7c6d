package com.brirelio.pro.payments;

/**
 * One line as the operator entered it: which beneficiary, which amount, which remittance.
 */
public final class PaymentLineInput {

    /** {@code null} when created without a line id. */
    public final String lineId;

    public final String beneficiaryId;

    /** Left as free text, so that an empty or malformed amount can be reported. */
    public final String amount;

    public final String remittance;

    public PaymentLineInput(String beneficiaryId, String amount, String remittance) {
        this(null, beneficiaryId, amount, remittance);
    }

    /**
     * Values are kept exactly as typed, untrimmed and unchecked.
     */
    public PaymentLineInput(String lineId, String beneficiaryId, String amount, String remittance) {
        this.lineId = lineId;
        this.beneficiaryId = beneficiaryId;
        this.amount = amount;
        this.remittance = remittance;
    }
}
