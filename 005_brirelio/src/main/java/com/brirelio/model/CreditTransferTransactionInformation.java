package com.brirelio.model;

import com.opencsv.bean.CsvRecurse;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One credit transfer (CdtTrfTxInf), bound from one input row: name, IBAN, BIC, amount,
 * end_to_end_id, information and the address columns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"paymentIdentification", "amount", "creditorAgent", "creditor", "creditorAccount",
        "remittanceInformation"})
public class CreditTransferTransactionInformation {

    /** Property name of the creditor agent, as reported in its violations. */
    public static final String CREDITOR_AGENT = "creditorAgent";

    @CsvRecurse
    @NotNull
    @Valid
    @XmlElement(name = "PmtId")
    private PaymentIdentification paymentIdentification;

    @CsvRecurse
    @NotNull
    @Valid
    @XmlElement(name = "Amt")
    private Amount amount;

    @CsvRecurse
    @NotNull(message = "{validation.transaction.bic.mandatory}")
    @Valid
    @XmlElement(name = "CdtrAgt")
    private CreditorAgent creditorAgent;

    @CsvRecurse
    @NotNull
    @Valid
    @XmlElement(name = "Cdtr")
    private Creditor creditor;

    @CsvRecurse
    @NotNull
    @Valid
    @XmlElement(name = "CdtrAcct")
    private CreditorAccount creditorAccount;

    @CsvRecurse
    @Valid
    @XmlElement(name = "RmtInf")
    private RemittanceInformation remittanceInformation;

    public CreditTransferTransactionInformation() {
    }

    public CreditTransferTransactionInformation(PaymentIdentification paymentIdentification, Amount amount) {
        this.paymentIdentification = paymentIdentification;
        this.amount = amount;
    }

    public PaymentIdentification getPaymentIdentification() {
        return paymentIdentification;
    }

    public Amount getAmount() {
        return amount;
    }

    public CreditorAgent getCreditorAgent() {
        return creditorAgent;
    }

    public void setCreditorAgent(CreditorAgent creditorAgent) {
        this.creditorAgent = creditorAgent;
    }

    public Creditor getCreditor() {
        return creditor;
    }

    public void setCreditor(Creditor creditor) {
        this.creditor = creditor;
    }

    public CreditorAccount getCreditorAccount() {
        return creditorAccount;
    }

    public void setCreditorAccount(CreditorAccount creditorAccount) {
        this.creditorAccount = creditorAccount;
    }

    public RemittanceInformation getRemittanceInformation() {
        return remittanceInformation;
    }

    public void setRemittanceInformation(RemittanceInformation remittanceInformation) {
        this.remittanceInformation = remittanceInformation;
    }
}
