package com.brirelio.model;

import com.opencsv.bean.CsvBindByName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Financial institution identification (FinInstnId): the BIC. */
@XmlAccessorType(XmlAccessType.FIELD)
public class FinancialInstitutionIdentification {

    @CsvBindByName(column = "BIC")
    @ValidBic
    @XmlElement(name = "BIC")
    private String bic;

    public FinancialInstitutionIdentification() {
    }

    public FinancialInstitutionIdentification(String bic) {
        this.bic = bic;
    }

    public String getBic() {
        return bic;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }
}
