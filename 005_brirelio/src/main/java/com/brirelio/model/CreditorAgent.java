package com.brirelio.model;

import com.opencsv.bean.CsvRecurse;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Creditor agent (CdtrAgt): the creditor's bank. */
@XmlAccessorType(XmlAccessType.FIELD)
public class CreditorAgent {

    @CsvRecurse
    @Valid
    @XmlElement(name = "FinInstnId")
    private FinancialInstitutionIdentification financialInstitutionIdentification;

    public CreditorAgent() {
    }

    public CreditorAgent(FinancialInstitutionIdentification financialInstitutionIdentification) {
        this.financialInstitutionIdentification = financialInstitutionIdentification;
    }

    public FinancialInstitutionIdentification getFinancialInstitutionIdentification() {
        return financialInstitutionIdentification;
    }

    public void setFinancialInstitutionIdentification(FinancialInstitutionIdentification financialInstitutionIdentification) {
        this.financialInstitutionIdentification = financialInstitutionIdentification;
    }
}
