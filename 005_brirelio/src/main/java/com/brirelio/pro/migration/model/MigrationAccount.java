package com.brirelio.pro.migration.model;

/**
 * A cash account: IBAN or another identification, with optional type, currency and name.
 */
public final class MigrationAccount {

    private final String iban;
    private final String otherId;
    private final String otherSchemeCode;
    private final String otherSchemeProprietary;
    private final String otherIssuer;
    private final String typeCode;
    private final String typeProprietary;
    private final String currency;
    private final String name;

    private MigrationAccount(Builder builder) {
        this.iban = builder.iban;
        this.otherId = builder.otherId;
        this.otherSchemeCode = builder.otherSchemeCode;
        this.otherSchemeProprietary = builder.otherSchemeProprietary;
        this.otherIssuer = builder.otherIssuer;
        this.typeCode = builder.typeCode;
        this.typeProprietary = builder.typeProprietary;
        this.currency = builder.currency;
        this.name = builder.name;
    }

    public String getIban() {
        return iban;
    }

    public String getOtherId() {
        return otherId;
    }

    public String getOtherSchemeCode() {
        return otherSchemeCode;
    }

    public String getOtherSchemeProprietary() {
        return otherSchemeProprietary;
    }

    public String getOtherIssuer() {
        return otherIssuer;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeProprietary() {
        return typeProprietary;
    }

    public String getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String iban;
        private String otherId;
        private String otherSchemeCode;
        private String otherSchemeProprietary;
        private String otherIssuer;
        private String typeCode;
        private String typeProprietary;
        private String currency;
        private String name;

        private Builder() {
        }

        public Builder iban(String value) {
            this.iban = value;
            return this;
        }

        public Builder otherId(String value) {
            this.otherId = value;
            return this;
        }

        public Builder otherSchemeCode(String value) {
            this.otherSchemeCode = value;
            return this;
        }

        public Builder otherSchemeProprietary(String value) {
            this.otherSchemeProprietary = value;
            return this;
        }

        public Builder otherIssuer(String value) {
            this.otherIssuer = value;
            return this;
        }

        public Builder typeCode(String value) {
            this.typeCode = value;
            return this;
        }

        public Builder typeProprietary(String value) {
            this.typeProprietary = value;
            return this;
        }

        public Builder currency(String value) {
            this.currency = value;
            return this;
        }

        public Builder name(String value) {
            this.name = value;
            return this;
        }

        public MigrationAccount build() {
            return new MigrationAccount(this);
        }
    }
}
