package com.brirelio.pro.migration.model;

/**
 * Payment type information (PmtTpInf) with code and proprietary values kept apart.
 */
public final class MigrationPaymentTypeInfo {

    private final String instructionPriority;
    private final String serviceLevelCode;
    private final String serviceLevelProprietary;
    private final String clearingChannel;
    private final String localInstrumentCode;
    private final String localInstrumentProprietary;
    private final String categoryPurposeCode;
    private final String categoryPurposeProprietary;

    private MigrationPaymentTypeInfo(Builder builder) {
        this.instructionPriority = builder.instructionPriority;
        this.serviceLevelCode = builder.serviceLevelCode;
        this.serviceLevelProprietary = builder.serviceLevelProprietary;
        this.clearingChannel = builder.clearingChannel;
        this.localInstrumentCode = builder.localInstrumentCode;
        this.localInstrumentProprietary = builder.localInstrumentProprietary;
        this.categoryPurposeCode = builder.categoryPurposeCode;
        this.categoryPurposeProprietary = builder.categoryPurposeProprietary;
    }

    public String getInstructionPriority() {
        return instructionPriority;
    }

    public String getServiceLevelCode() {
        return serviceLevelCode;
    }

    public String getServiceLevelProprietary() {
        return serviceLevelProprietary;
    }

    public String getClearingChannel() {
        return clearingChannel;
    }

    public String getLocalInstrumentCode() {
        return localInstrumentCode;
    }

    public String getLocalInstrumentProprietary() {
        return localInstrumentProprietary;
    }

    public String getCategoryPurposeCode() {
        return categoryPurposeCode;
    }

    public String getCategoryPurposeProprietary() {
        return categoryPurposeProprietary;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String instructionPriority;
        private String serviceLevelCode;
        private String serviceLevelProprietary;
        private String clearingChannel;
        private String localInstrumentCode;
        private String localInstrumentProprietary;
        private String categoryPurposeCode;
        private String categoryPurposeProprietary;

        private Builder() {
        }

        public Builder instructionPriority(String value) {
            this.instructionPriority = value;
            return this;
        }

        public Builder serviceLevelCode(String value) {
            this.serviceLevelCode = value;
            return this;
        }

        public Builder serviceLevelProprietary(String value) {
            this.serviceLevelProprietary = value;
            return this;
        }

        public Builder clearingChannel(String value) {
            this.clearingChannel = value;
            return this;
        }

        public Builder localInstrumentCode(String value) {
            this.localInstrumentCode = value;
            return this;
        }

        public Builder localInstrumentProprietary(String value) {
            this.localInstrumentProprietary = value;
            return this;
        }

        public Builder categoryPurposeCode(String value) {
            this.categoryPurposeCode = value;
            return this;
        }

        public Builder categoryPurposeProprietary(String value) {
            this.categoryPurposeProprietary = value;
            return this;
        }

        public MigrationPaymentTypeInfo build() {
            return new MigrationPaymentTypeInfo(this);
        }
    }
}
