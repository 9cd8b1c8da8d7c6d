package com.brirelio.model;

import com.opencsv.bean.CsvBindByName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Structured postal address (ISO 20022 PstlAdr): street, building number, postcode, town, country. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"street", "buildingNumber", "postcode", "town", "country"})
public class PostalAddress {

    @CsvBindByName(column = "street")
    @XmlElement(name = "StrtNm")
    private String street;

    @CsvBindByName(column = "building_number")
    @XmlElement(name = "BldgNb")
    private String buildingNumber;

    @CsvBindByName(column = "postcode")
    @XmlElement(name = "PstCd")
    private String postcode;

    @CsvBindByName(column = "town")
    @XmlElement(name = "TwnNm")
    private String town;

    @CsvBindByName(column = "country")
    @XmlElement(name = "Ctry")
    private String country;

    public PostalAddress() {
    }

    public PostalAddress(String street, String buildingNumber, String postcode, String town, String country) {
        this.street = street;
        this.buildingNumber = buildingNumber;
        this.postcode = postcode;
        this.town = town;
        this.country = country;
    }

    public String getStreet() {
        return street;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getTown() {
        return town;
    }

    public String getCountry() {
        return country;
    }

    /** True when every part is null or blank. */
    public boolean isEmpty() {
        return blank(street) && blank(buildingNumber) && blank(postcode) && blank(town) && blank(country);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
