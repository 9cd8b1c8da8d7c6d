package com.brirelio.model;

import com.opencsv.bean.CsvBindByName;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Unstructured remittance information (RmtInf/Ustrd). */
@XmlAccessorType(XmlAccessType.FIELD)
public class RemittanceInformation {

    @CsvBindByName(column = "information")
    @Size(max = 140, message = "{validation.transaction.remittanceInformation.tooLong}")
    @XmlElement(name = "Ustrd")
    private String unstructured;

    public RemittanceInformation() {
    }

    public RemittanceInformation(String unstructured) {
        this.unstructured = unstructured;
    }

    public String getUnstructured() {
        return unstructured;
    }

    public void setUnstructured(String unstructured) {
        this.unstructured = unstructured;
    }
}
