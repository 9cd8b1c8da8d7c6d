package com.brirelio.pro.payments.model;

import com.brirelio.model.PostalAddress;

/** A payment exactly as it was written into an exported file. */
public final class ExportedPayment {

    private String lineId;
    private String beneficiaryId;
    private String beneficiaryName;
    private String iban;
    private String bic;
    private PostalAddress address;
    private String amount;
    private String remittance;
    private String endToEndId;

    public ExportedPayment() {
    }

    public ExportedPayment(String lineId, String beneficiaryId, String beneficiaryName, String iban,
                           String bic, PostalAddress address, String amount, String remittance,
                           String endToEndId) {
        this.lineId = lineId;
        this.beneficiaryId = beneficiaryId;
        this.beneficiaryName = beneficiaryName;
        this.iban = iban;
        this.bic = bic;
        this.address = address;
        this.amount = amount;
        this.remittance = remittance;
        this.endToEndId = endToEndId;
    }

    public String getLineId() {
        return lineId;
    }

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    public PostalAddress getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemittance() {
        return remittance;
    }

    public String getEndToEndId() {
        return endToEndId;
    }
}
