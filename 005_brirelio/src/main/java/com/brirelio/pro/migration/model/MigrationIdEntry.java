package com.brirelio.pro.migration.model;

/**
 * One identifier of a party. The scheme is the legacy element name (BIC, BICOrBEI, DUNS, TaxIdNb, PrtryId, Othr, ...).
 */
public final class MigrationIdEntry {

    private final String scheme;
    private final String value;
    private final String schemeCode;
    private final String schemeProprietary;
    private final String issuer;

    private MigrationIdEntry(Builder builder) {
        this.scheme = builder.scheme;
        this.value = builder.value;
        this.schemeCode = builder.schemeCode;
        this.schemeProprietary = builder.schemeProprietary;
        this.issuer = builder.issuer;
    }

    public String getScheme() {
        return scheme;
    }

    public String getValue() {
        return value;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public String getSchemeProprietary() {
        return schemeProprietary;
    }

    public String getIssuer() {
        return issuer;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String scheme;
        private String value;
        private String schemeCode;
        private String schemeProprietary;
        private String issuer;

        private Builder() {
        }

        public Builder scheme(String value) {
            this.scheme = value;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder schemeCode(String value) {
            this.schemeCode = value;
            return this;
        }

        public Builder schemeProprietary(String value) {
            this.schemeProprietary = value;
            return this;
        }

        public Builder issuer(String value) {
            this.issuer = value;
            return this;
        }

        public MigrationIdEntry build() {
            return new MigrationIdEntry(this);
        }
    }
}
