package com.brirelio.model;

import com.opencsv.bean.CsvRecurse;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Amount of a transaction (Amt). */
@XmlAccessorType(XmlAccessType.FIELD)
public class Amount {

    @CsvRecurse
    @Valid
    @XmlElement(name = "InstdAmt")
    private InstructedAmount instructedAmount;

    public Amount() {
    }

    public Amount(InstructedAmount instructedAmount) {
        this.instructedAmount = instructedAmount;
    }

    public InstructedAmount getInstructedAmount() {
        return instructedAmount;
    }

    public void setInstructedAmount(InstructedAmount instructedAmount) {
        this.instructedAmount = instructedAmount;
    }
}
