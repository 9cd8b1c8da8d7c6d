package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A financial institution (BIC, clearing member, name, address, other id, branch id).
 */
public final class MigrationAgent {

    private final String bic;
    private final String clearingSystemCode;
    private final String clearingSystemProprietary;
    private final String clearingSystemMemberId;
    private final String name;
    private final List<MigrationNamedValue> postalAddress;
    private final String otherId;
    private final String otherSchemeCode;
    private final String otherSchemeProprietary;
    private final String otherIssuer;
    private final String branchId;

    private MigrationAgent(Builder builder) {
        this.bic = builder.bic;
        this.clearingSystemCode = builder.clearingSystemCode;
        this.clearingSystemProprietary = builder.clearingSystemProprietary;
        this.clearingSystemMemberId = builder.clearingSystemMemberId;
        this.name = builder.name;
        this.postalAddress = builder.postalAddress == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.postalAddress));
        this.otherId = builder.otherId;
        this.otherSchemeCode = builder.otherSchemeCode;
        this.otherSchemeProprietary = builder.otherSchemeProprietary;
        this.otherIssuer = builder.otherIssuer;
        this.branchId = builder.branchId;
    }

    public String getBic() {
        return bic;
    }

    public String getClearingSystemCode() {
        return clearingSystemCode;
    }

    public String getClearingSystemProprietary() {
        return clearingSystemProprietary;
    }

    public String getClearingSystemMemberId() {
        return clearingSystemMemberId;
    }

    public String getName() {
        return name;
    }

    /** Never null and read-only. */
    public List<MigrationNamedValue> getPostalAddress() {
        return postalAddress;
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

    public String getBranchId() {
        return branchId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String bic;
        private String clearingSystemCode;
        private String clearingSystemProprietary;
        private String clearingSystemMemberId;
        private String name;
        private List<MigrationNamedValue> postalAddress;
        private String otherId;
        private String otherSchemeCode;
        private String otherSchemeProprietary;
        private String otherIssuer;
        private String branchId;

        private Builder() {
        }

        public Builder bic(String value) {
            this.bic = value;
            return this;
        }

        public Builder clearingSystemCode(String value) {
            this.clearingSystemCode = value;
            return this;
        }

        public Builder clearingSystemProprietary(String value) {
            this.clearingSystemProprietary = value;
            return this;
        }

        public Builder clearingSystemMemberId(String value) {
            this.clearingSystemMemberId = value;
            return this;
        }

        public Builder name(String value) {
            this.name = value;
            return this;
        }

        public Builder postalAddress(List<MigrationNamedValue> value) {
            this.postalAddress = value;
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

        public Builder branchId(String value) {
            this.branchId = value;
            return this;
        }

        public MigrationAgent build() {
            return new MigrationAgent(this);
        }
    }
}
