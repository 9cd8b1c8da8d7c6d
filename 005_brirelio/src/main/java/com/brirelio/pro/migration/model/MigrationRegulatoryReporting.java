package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Regulatory reporting of a transaction; the legacy RgltryDtls / Dtls blocks are kept one by one.
 */
public final class MigrationRegulatoryReporting {

    private final String debitCreditIndicator;
    private final String authorityName;
    private final String authorityCountry;
    private final String detailType;
    private final String detailDate;
    private final String detailCountry;
    private final String detailCode;
    private final MigrationMonetaryAmount detailAmount;
    private final List<String> detailInformation;
    private final int detailCount;

    private MigrationRegulatoryReporting(Builder builder) {
        this.debitCreditIndicator = builder.debitCreditIndicator;
        this.authorityName = builder.authorityName;
        this.authorityCountry = builder.authorityCountry;
        this.detailType = builder.detailType;
        this.detailDate = builder.detailDate;
        this.detailCountry = builder.detailCountry;
        this.detailCode = builder.detailCode;
        this.detailAmount = builder.detailAmount;
        this.detailInformation = builder.detailInformation == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.detailInformation));
        this.detailCount = builder.detailCount;
    }

    public String getDebitCreditIndicator() {
        return debitCreditIndicator;
    }

    public String getAuthorityName() {
        return authorityName;
    }

    public String getAuthorityCountry() {
        return authorityCountry;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getDetailDate() {
        return detailDate;
    }

    public String getDetailCountry() {
        return detailCountry;
    }

    public String getDetailCode() {
        return detailCode;
    }

    public MigrationMonetaryAmount getDetailAmount() {
        return detailAmount;
    }

    /** Never null and read-only. */
    public List<String> getDetailInformation() {
        return detailInformation;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String debitCreditIndicator;
        private String authorityName;
        private String authorityCountry;
        private String detailType;
        private String detailDate;
        private String detailCountry;
        private String detailCode;
        private MigrationMonetaryAmount detailAmount;
        private List<String> detailInformation;
        private int detailCount;

        private Builder() {
        }

        public Builder debitCreditIndicator(String value) {
            this.debitCreditIndicator = value;
            return this;
        }

        public Builder authorityName(String value) {
            this.authorityName = value;
            return this;
        }

        public Builder authorityCountry(String value) {
            this.authorityCountry = value;
            return this;
        }

        public Builder detailType(String value) {
            this.detailType = value;
            return this;
        }

        public Builder detailDate(String value) {
            this.detailDate = value;
            return this;
        }

        public Builder detailCountry(String value) {
            this.detailCountry = value;
            return this;
        }

        public Builder detailCode(String value) {
            this.detailCode = value;
            return this;
        }

        public Builder detailAmount(MigrationMonetaryAmount value) {
            this.detailAmount = value;
            return this;
        }

        public Builder detailInformation(List<String> value) {
            this.detailInformation = value;
            return this;
        }

        public Builder detailCount(int value) {
            this.detailCount = value;
            return this;
        }

        public MigrationRegulatoryReporting build() {
            return new MigrationRegulatoryReporting(this);
        }
    }
}
