package com.brirelio.model;

import com.opencsv.bean.CsvBindByName;

import javax.validation.constraints.NotBlank;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Account identification (Id): the IBAN. */
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountIdentification {

    @CsvBindByName(column = "IBAN")
    @NotBlank(message = "{validation.transaction.iban.mandatory}")
    @ValidIban
    @XmlElement(name = "IBAN")
    private String iban;

    public AccountIdentification() {
    }

    public AccountIdentification(String iban) {
        this.iban = iban;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }
}
