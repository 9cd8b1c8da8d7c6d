package com.brirelio.pro.migration.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One payment information block of a direct-debit document; sourceIndex is 1-based.
 */
public final class MigrationDirectDebitGroup {

    private final String paymentInformationId;
    private final String paymentMethod;
    private final Boolean batchBooking;
    private final Integer declaredTransactionCount;
    private final BigDecimal declaredControlSum;
    private final MigrationPaymentTypeInfo paymentTypeInfo;
    private final MigrationSequenceType sequenceType;
    private final String sequenceTypeCode;
    private final String requestedCollectionDate;
    private final MigrationParty creditor;
    private final MigrationAccount creditorAccount;
    private final MigrationAgent creditorAgent;
    private final MigrationAccount creditorAgentAccount;
    private final MigrationParty ultimateCreditor;
    private final String chargeBearer;
    private final MigrationParty creditorSchemeId;
    private final List<MigrationDirectDebitTransaction> transactions;
    private final int sourceIndex;

    private MigrationDirectDebitGroup(Builder builder) {
        this.paymentInformationId = builder.paymentInformationId;
        this.paymentMethod = builder.paymentMethod;
        this.batchBooking = builder.batchBooking;
        this.declaredTransactionCount = builder.declaredTransactionCount;
        this.declaredControlSum = builder.declaredControlSum;
        this.paymentTypeInfo = builder.paymentTypeInfo;
        this.sequenceType = builder.sequenceType;
        this.sequenceTypeCode = builder.sequenceTypeCode;
        this.requestedCollectionDate = builder.requestedCollectionDate;
        this.creditor = builder.creditor;
        this.creditorAccount = builder.creditorAccount;
        this.creditorAgent = builder.creditorAgent;
        this.creditorAgentAccount = builder.creditorAgentAccount;
        this.ultimateCreditor = builder.ultimateCreditor;
        this.chargeBearer = builder.chargeBearer;
        this.creditorSchemeId = builder.creditorSchemeId;
        this.transactions = builder.transactions == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.transactions));
        this.sourceIndex = builder.sourceIndex;
    }

    public String getPaymentInformationId() {
        return paymentInformationId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public Boolean getBatchBooking() {
        return batchBooking;
    }

    public Integer getDeclaredTransactionCount() {
        return declaredTransactionCount;
    }

    public BigDecimal getDeclaredControlSum() {
        return declaredControlSum;
    }

    public MigrationPaymentTypeInfo getPaymentTypeInfo() {
        return paymentTypeInfo;
    }

    public MigrationSequenceType getSequenceType() {
        return sequenceType;
    }

    public String getSequenceTypeCode() {
        return sequenceTypeCode;
    }

    public String getRequestedCollectionDate() {
        return requestedCollectionDate;
    }

    public MigrationParty getCreditor() {
        return creditor;
    }

    public MigrationAccount getCreditorAccount() {
        return creditorAccount;
    }

    public MigrationAgent getCreditorAgent() {
        return creditorAgent;
    }

    public MigrationAccount getCreditorAgentAccount() {
        return creditorAgentAccount;
    }

    public MigrationParty getUltimateCreditor() {
        return ultimateCreditor;
    }

    public String getChargeBearer() {
        return chargeBearer;
    }

    public MigrationParty getCreditorSchemeId() {
        return creditorSchemeId;
    }

    /** Never null and read-only. */
    public List<MigrationDirectDebitTransaction> getTransactions() {
        return transactions;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String paymentInformationId;
        private String paymentMethod;
        private Boolean batchBooking;
        private Integer declaredTransactionCount;
        private BigDecimal declaredControlSum;
        private MigrationPaymentTypeInfo paymentTypeInfo;
        private MigrationSequenceType sequenceType;
        private String sequenceTypeCode;
        private String requestedCollectionDate;
        private MigrationParty creditor;
        private MigrationAccount creditorAccount;
        private MigrationAgent creditorAgent;
        private MigrationAccount creditorAgentAccount;
        private MigrationParty ultimateCreditor;
        private String chargeBearer;
        private MigrationParty creditorSchemeId;
        private List<MigrationDirectDebitTransaction> transactions;
        private int sourceIndex;

        private Builder() {
        }

        public Builder paymentInformationId(String value) {
            this.paymentInformationId = value;
            return this;
        }

        public Builder paymentMethod(String value) {
            this.paymentMethod = value;
            return this;
        }

        public Builder batchBooking(Boolean value) {
            this.batchBooking = value;
            return this;
        }

        public Builder declaredTransactionCount(Integer value) {
            this.declaredTransactionCount = value;
            return this;
        }

        public Builder declaredControlSum(BigDecimal value) {
            this.declaredControlSum = value;
            return this;
        }

        public Builder paymentTypeInfo(MigrationPaymentTypeInfo value) {
            this.paymentTypeInfo = value;
            return this;
        }

        public Builder sequenceType(MigrationSequenceType value) {
            this.sequenceType = value;
            return this;
        }

        public Builder sequenceTypeCode(String value) {
            this.sequenceTypeCode = value;
            return this;
        }

        public Builder requestedCollectionDate(String value) {
            this.requestedCollectionDate = value;
            return this;
        }

        public Builder creditor(MigrationParty value) {
            this.creditor = value;
            return this;
        }

        public Builder creditorAccount(MigrationAccount value) {
            this.creditorAccount = value;
            return this;
        }

        public Builder creditorAgent(MigrationAgent value) {
            this.creditorAgent = value;
            return this;
        }

        public Builder creditorAgentAccount(MigrationAccount value) {
            this.creditorAgentAccount = value;
            return this;
        }

        public Builder ultimateCreditor(MigrationParty value) {
            this.ultimateCreditor = value;
            return this;
        }

        public Builder chargeBearer(String value) {
            this.chargeBearer = value;
            return this;
        }

        public Builder creditorSchemeId(MigrationParty value) {
            this.creditorSchemeId = value;
            return this;
        }

        public Builder transactions(List<MigrationDirectDebitTransaction> value) {
            this.transactions = value;
            return this;
        }

        public Builder sourceIndex(int value) {
            this.sourceIndex = value;
            return this;
        }

        public MigrationDirectDebitGroup build() {
            return new MigrationDirectDebitGroup(this);
        }
    }
}
