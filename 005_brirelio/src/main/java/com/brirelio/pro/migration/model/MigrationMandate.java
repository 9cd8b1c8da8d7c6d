package com.brirelio.pro.migration.model;

/**
 * Mandate related information (MndtRltdInf) of a direct-debit transaction.
 */
public final class MigrationMandate {

    private final String mandateId;
    private final String dateOfSignature;
    private final Boolean amendmentIndicator;
    private final MigrationMandateAmendment amendment;
    private final String electronicSignature;
    private final String firstCollectionDate;
    private final String finalCollectionDate;
    private final String frequencyCode;

    private MigrationMandate(Builder builder) {
        this.mandateId = builder.mandateId;
        this.dateOfSignature = builder.dateOfSignature;
        this.amendmentIndicator = builder.amendmentIndicator;
        this.amendment = builder.amendment;
        this.electronicSignature = builder.electronicSignature;
        this.firstCollectionDate = builder.firstCollectionDate;
        this.finalCollectionDate = builder.finalCollectionDate;
        this.frequencyCode = builder.frequencyCode;
    }

    public String getMandateId() {
        return mandateId;
    }

    public String getDateOfSignature() {
        return dateOfSignature;
    }

    public Boolean getAmendmentIndicator() {
        return amendmentIndicator;
    }

    public MigrationMandateAmendment getAmendment() {
        return amendment;
    }

    public String getElectronicSignature() {
        return electronicSignature;
    }

    public String getFirstCollectionDate() {
        return firstCollectionDate;
    }

    public String getFinalCollectionDate() {
        return finalCollectionDate;
    }

    public String getFrequencyCode() {
        return frequencyCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String mandateId;
        private String dateOfSignature;
        private Boolean amendmentIndicator;
        private MigrationMandateAmendment amendment;
        private String electronicSignature;
        private String firstCollectionDate;
        private String finalCollectionDate;
        private String frequencyCode;

        private Builder() {
        }

        public Builder mandateId(String value) {
            this.mandateId = value;
            return this;
        }

        public Builder dateOfSignature(String value) {
            this.dateOfSignature = value;
            return this;
        }

        public Builder amendmentIndicator(Boolean value) {
            this.amendmentIndicator = value;
            return this;
        }

        public Builder amendment(MigrationMandateAmendment value) {
            this.amendment = value;
            return this;
        }

        public Builder electronicSignature(String value) {
            this.electronicSignature = value;
            return this;
        }

        public Builder firstCollectionDate(String value) {
            this.firstCollectionDate = value;
            return this;
        }

        public Builder finalCollectionDate(String value) {
            this.finalCollectionDate = value;
            return this;
        }

        public Builder frequencyCode(String value) {
            this.frequencyCode = value;
            return this;
        }

        public MigrationMandate build() {
            return new MigrationMandate(this);
        }
    }
}
