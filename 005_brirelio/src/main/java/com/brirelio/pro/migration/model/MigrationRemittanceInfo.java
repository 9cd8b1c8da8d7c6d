package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Remittance information: unstructured lines and the creditor reference of the structured part.
 */
public final class MigrationRemittanceInfo {

    private final List<String> unstructured;
    private final String creditorReference;
    private final String creditorReferenceTypeCode;
    private final String creditorReferenceTypeProprietary;
    private final String creditorReferenceIssuer;
    private final List<String> additionalInformation;
    private final boolean otherStructuredData;

    private MigrationRemittanceInfo(Builder builder) {
        this.unstructured = builder.unstructured == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.unstructured));
        this.creditorReference = builder.creditorReference;
        this.creditorReferenceTypeCode = builder.creditorReferenceTypeCode;
        this.creditorReferenceTypeProprietary = builder.creditorReferenceTypeProprietary;
        this.creditorReferenceIssuer = builder.creditorReferenceIssuer;
        this.additionalInformation = builder.additionalInformation == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.additionalInformation));
        this.otherStructuredData = builder.otherStructuredData;
    }

    /** Never null and read-only. */
    public List<String> getUnstructured() {
        return unstructured;
    }

    public String getCreditorReference() {
        return creditorReference;
    }

    public String getCreditorReferenceTypeCode() {
        return creditorReferenceTypeCode;
    }

    public String getCreditorReferenceTypeProprietary() {
        return creditorReferenceTypeProprietary;
    }

    public String getCreditorReferenceIssuer() {
        return creditorReferenceIssuer;
    }

    /** Never null and read-only. */
    public List<String> getAdditionalInformation() {
        return additionalInformation;
    }

    public boolean isOtherStructuredData() {
        return otherStructuredData;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private List<String> unstructured;
        private String creditorReference;
        private String creditorReferenceTypeCode;
        private String creditorReferenceTypeProprietary;
        private String creditorReferenceIssuer;
        private List<String> additionalInformation;
        private boolean otherStructuredData;

        private Builder() {
        }

        public Builder unstructured(List<String> value) {
            this.unstructured = value;
            return this;
        }

        public Builder creditorReference(String value) {
            this.creditorReference = value;
            return this;
        }

        public Builder creditorReferenceTypeCode(String value) {
            this.creditorReferenceTypeCode = value;
            return this;
        }

        public Builder creditorReferenceTypeProprietary(String value) {
            this.creditorReferenceTypeProprietary = value;
            return this;
        }

        public Builder creditorReferenceIssuer(String value) {
            this.creditorReferenceIssuer = value;
            return this;
        }

        public Builder additionalInformation(List<String> value) {
            this.additionalInformation = value;
            return this;
        }

        public Builder otherStructuredData(boolean value) {
            this.otherStructuredData = value;
            return this;
        }

        public MigrationRemittanceInfo build() {
            return new MigrationRemittanceInfo(this);
        }
    }
}
