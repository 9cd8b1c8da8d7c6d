package com.brirelio.model;

import com.opencsv.bean.CsvBindByName;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Payment identification (PmtId): the end-to-end reference. */
@XmlAccessorType(XmlAccessType.FIELD)
public class PaymentIdentification {

    @CsvBindByName(column = "end_to_end_id")
    @NotBlank(message = "{validation.transaction.endToEndId.mandatory}")
    @Size(max = 35, message = "{validation.transaction.endToEndId.tooLong}")
    @XmlElement(name = "EndToEndId")
    private String endToEndIdentification;

    public PaymentIdentification() {
    }

    public PaymentIdentification(String endToEndIdentification) {
        this.endToEndIdentification = endToEndIdentification;
    }

    public String getEndToEndIdentification() {
        return endToEndIdentification;
    }

    public void setEndToEndIdentification(String endToEndIdentification) {
        this.endToEndIdentification = endToEndIdentification;
    }
}
