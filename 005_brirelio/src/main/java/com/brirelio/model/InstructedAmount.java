package com.brirelio.model;

import com.opencsv.bean.CsvBindByName;

import javax.validation.constraints.NotBlank;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/** Instructed amount (InstdAmt) in euros. */
@XmlAccessorType(XmlAccessType.FIELD)
public class InstructedAmount {

    @CsvBindByName(column = "amount")
    @NotBlank(message = "{validation.transaction.amount.mandatory}")
    @ValidAmount
    @XmlValue
    private String instructedAmount;

    @XmlAttribute(name = "Ccy")
    private String currency = "EUR";

    public InstructedAmount() {
    }

    public InstructedAmount(String instructedAmount) {
        this.instructedAmount = instructedAmount;
    }

    public String getInstructedAmount() {
        return instructedAmount;
    }

    public void setInstructedAmount(String instructedAmount) {
        this.instructedAmount = instructedAmount;
    }

    public String getCurrency() {
        return currency;
    }
}
