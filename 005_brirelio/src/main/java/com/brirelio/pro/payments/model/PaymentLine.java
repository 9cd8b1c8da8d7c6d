package com.brirelio.pro.payments.model;

/** One credit transfer of a batch: a beneficiary, an amount (two decimals) and a remittance. */
public final class PaymentLine {

    private String id;
    private String beneficiaryId;
    private String amount;
    private String remittance;

    public PaymentLine() {
    }

    public PaymentLine(String id, String beneficiaryId, String amount, String remittance) {
        this.id = id;
        this.beneficiaryId = beneficiaryId;
        this.amount = amount;
        this.remittance = remittance;
    }

    public String getId() {
        return id;
    }

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemittance() {
        return remittance;
    }
}
