package com.brirelio.pro.collections.model;

/** A payment exactly as it was written into an exported file. */
public final class ExportedLine {

    private String lineId;
    private String customerId;
    private String mandateId;
    private String debtorName;
    private String debtorIban;
    private String debtorBic;
    private String mandateReference;
    private String mandateSignatureDate;
    private String amount;
    private String remittance;
    private String sequenceType;
    private String endToEndId;

    public ExportedLine() {
    }

    public ExportedLine(String lineId, String customerId, String mandateId, String debtorName,
                        String debtorIban, String debtorBic, String mandateReference,
                        String mandateSignatureDate, String amount, String remittance,
                        String sequenceType, String endToEndId) {
        this.lineId = lineId;
        this.customerId = customerId;
        this.mandateId = mandateId;
        this.debtorName = debtorName;
        this.debtorIban = debtorIban;
        this.debtorBic = debtorBic;
        this.mandateReference = mandateReference;
        this.mandateSignatureDate = mandateSignatureDate;
        this.amount = amount;
        this.remittance = remittance;
        this.sequenceType = sequenceType;
        this.endToEndId = endToEndId;
    }

    public String getLineId() {
        return lineId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getMandateId() {
        return mandateId;
    }

    public String getDebtorName() {
        return debtorName;
    }

    public String getDebtorIban() {
        return debtorIban;
    }

    public String getDebtorBic() {
        return debtorBic;
    }

    public String getMandateReference() {
        return mandateReference;
    }

    public String getMandateSignatureDate() {
        return mandateSignatureDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemittance() {
        return remittance;
    }

    /** The sequence code (FRST, RCUR, FNAL, OOFF). */
    public String getSequenceType() {
        return sequenceType;
    }

    public String getEndToEndId() {
        return endToEndId;
    }
}
