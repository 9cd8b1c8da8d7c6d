package com.brirelio.model;

import com.opencsv.bean.CsvRecurse;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Creditor account (CdtrAcct). */
@XmlAccessorType(XmlAccessType.FIELD)
public class CreditorAccount {

    @CsvRecurse
    @Valid
    @XmlElement(name = "Id")
    private AccountIdentification accountIdentification;

    public CreditorAccount() {
    }

    public CreditorAccount(AccountIdentification accountIdentification) {
        this.accountIdentification = accountIdentification;
    }

    public AccountIdentification getAccountIdentification() {
        return accountIdentification;
    }

    public void setAccountIdentification(AccountIdentification accountIdentification) {
        this.accountIdentification = accountIdentification;
    }
}
