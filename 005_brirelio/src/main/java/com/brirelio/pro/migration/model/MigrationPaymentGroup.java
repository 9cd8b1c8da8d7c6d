package com.brirelio.pro.migration.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One payment information block (PmtInf) of a credit-transfer document; sourceIndex is 1-based.
 */
public final class MigrationPaymentGroup {

    private final String paymentInformationId;
    private final String paymentMethod;
    private final Boolean batchBooking;
    private final String declaredTransactionCount;
    private final BigDecimal declaredControlSum;
    private final MigrationPaymentTypeInfo paymentTypeInfo;
    private final String requestedExecutionDate;
    private final String poolingAdjustmentDate;
    private final MigrationParty debtor;
    private final MigrationAccount debtorAccount;
    private final MigrationAgent debtorAgent;
    private final MigrationParty ultimateDebtor;
    private final String chargeBearer;
    private final List<MigrationTransaction> transactions;
    private final int sourceIndex;

    private MigrationPaymentGroup(Builder builder) {
        this.paymentInformationId = builder.paymentInformationId;
        this.paymentMethod = builder.paymentMethod;
        this.batchBooking = builder.batchBooking;
        this.declaredTransactionCount = builder.declaredTransactionCount;
        this.declaredControlSum = builder.declaredControlSum;
        this.paymentTypeInfo = builder.paymentTypeInfo;
        this.requestedExecutionDate = builder.requestedExecutionDate;
        this.poolingAdjustmentDate = builder.poolingAdjustmentDate;
        this.debtor = builder.debtor;
        this.debtorAccount = builder.debtorAccount;
        this.debtorAgent = builder.debtorAgent;
        this.ultimateDebtor = builder.ultimateDebtor;
        this.chargeBearer = builder.chargeBearer;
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

    public String getDeclaredTransactionCount() {
        return declaredTransactionCount;
    }

    public BigDecimal getDeclaredControlSum() {
        return declaredControlSum;
    }

    public MigrationPaymentTypeInfo getPaymentTypeInfo() {
        return paymentTypeInfo;
    }

    public String getRequestedExecutionDate() {
        return requestedExecutionDate;
    }

    public String getPoolingAdjustmentDate() {
        return poolingAdjustmentDate;
    }

    public MigrationParty getDebtor() {
        return debtor;
    }

    public MigrationAccount getDebtorAccount() {
        return debtorAccount;
    }

    public MigrationAgent getDebtorAgent() {
        return debtorAgent;
    }

    public MigrationParty getUltimateDebtor() {
        return ultimateDebtor;
    }

    public String getChargeBearer() {
        return chargeBearer;
    }

    /** Never null and read-only. */
    public List<MigrationTransaction> getTransactions() {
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
        private String declaredTransactionCount;
        private BigDecimal declaredControlSum;
        private MigrationPaymentTypeInfo paymentTypeInfo;
        private String requestedExecutionDate;
        private String poolingAdjustmentDate;
        private MigrationParty debtor;
        private MigrationAccount debtorAccount;
        private MigrationAgent debtorAgent;
        private MigrationParty ultimateDebtor;
        private String chargeBearer;
        private List<MigrationTransaction> transactions;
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

        public Builder declaredTransactionCount(String value) {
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

        public Builder requestedExecutionDate(String value) {
            this.requestedExecutionDate = value;
            return this;
        }

        public Builder poolingAdjustmentDate(String value) {
            this.poolingAdjustmentDate = value;
            return this;
        }

        public Builder debtor(MigrationParty value) {
            this.debtor = value;
            return this;
        }

        public Builder debtorAccount(MigrationAccount value) {
            this.debtorAccount = value;
            return this;
        }

        public Builder debtorAgent(MigrationAgent value) {
            this.debtorAgent = value;
            return this;
        }

        public Builder ultimateDebtor(MigrationParty value) {
            this.ultimateDebtor = value;
            return this;
        }

        public Builder chargeBearer(String value) {
            this.chargeBearer = value;
            return this;
        }

        public Builder transactions(List<MigrationTransaction> value) {
            this.transactions = value;
            return this;
        }

        public Builder sourceIndex(int value) {
            this.sourceIndex = value;
            return this;
        }

        public MigrationPaymentGroup build() {
            return new MigrationPaymentGroup(this);
        }
    }
}
