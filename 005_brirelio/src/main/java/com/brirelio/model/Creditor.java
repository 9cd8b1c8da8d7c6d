package com.brirelio.model;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvRecurse;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Creditor (Cdtr): name and optional structured address. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"name", "postalAddress"})
public class Creditor {

    @CsvBindByName(column = "name")
    @NotBlank(message = "{validation.transaction.creditorName.mandatory}")
    @Size(max = 70, message = "{validation.transaction.creditorName.tooLong}")
    @XmlElement(name = "Nm")
    private String name;

    @CsvRecurse
    @ValidPostalAddress(label = "creditor")
    @XmlElement(name = "PstlAdr")
    private PostalAddress postalAddress;

    public Creditor() {
    }

    public Creditor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PostalAddress getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(PostalAddress postalAddress) {
        this.postalAddress = postalAddress;
    }
}
