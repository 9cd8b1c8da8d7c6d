package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One direct-debit transaction (DrctDbtTxInf); sourceIndex counts within the group, globalIndex across the document.
 */
public final class MigrationDirectDebitTransaction {

    private final String instructionId;
    private final String endToEndId;
    private final MigrationPaymentTypeInfo paymentTypeInfo;
    private final MigrationSequenceType sequenceType;
    private final String sequenceTypeCode;
    private final MigrationMonetaryAmount instructedAmount;
    private final String chargeBearer;
    private final MigrationMandate mandate;
    private final MigrationParty creditorSchemeId;
    private final String preNotificationId;
    private final String preNotificationDate;
    private final MigrationParty ultimateCreditor;
    private final MigrationAgent debtorAgent;
    private final MigrationAccount debtorAgentAccount;
    private final MigrationParty debtor;
    private final MigrationAccount debtorAccount;
    private final MigrationParty ultimateDebtor;
    private final String instructionForCreditorAgent;
    private final String purposeCode;
    private final String purposeProprietary;
    private final List<MigrationRegulatoryReporting> regulatoryReporting;
    private final MigrationRemittanceInfo remittance;
    private final int sourceIndex;
    private final int globalIndex;

    private MigrationDirectDebitTransaction(Builder builder) {
        this.instructionId = builder.instructionId;
        this.endToEndId = builder.endToEndId;
        this.paymentTypeInfo = builder.paymentTypeInfo;
        this.sequenceType = builder.sequenceType;
        this.sequenceTypeCode = builder.sequenceTypeCode;
        this.instructedAmount = builder.instructedAmount;
        this.chargeBearer = builder.chargeBearer;
        this.mandate = builder.mandate;
        this.creditorSchemeId = builder.creditorSchemeId;
        this.preNotificationId = builder.preNotificationId;
        this.preNotificationDate = builder.preNotificationDate;
        this.ultimateCreditor = builder.ultimateCreditor;
        this.debtorAgent = builder.debtorAgent;
        this.debtorAgentAccount = builder.debtorAgentAccount;
        this.debtor = builder.debtor;
        this.debtorAccount = builder.debtorAccount;
        this.ultimateDebtor = builder.ultimateDebtor;
        this.instructionForCreditorAgent = builder.instructionForCreditorAgent;
        this.purposeCode = builder.purposeCode;
        this.purposeProprietary = builder.purposeProprietary;
        this.regulatoryReporting = builder.regulatoryReporting == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.regulatoryReporting));
        this.remittance = builder.remittance;
        this.sourceIndex = builder.sourceIndex;
        this.globalIndex = builder.globalIndex;
    }

    public String getInstructionId() {
        return instructionId;
    }

    public String getEndToEndId() {
        return endToEndId;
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

    public MigrationMonetaryAmount getInstructedAmount() {
        return instructedAmount;
    }

    public String getChargeBearer() {
        return chargeBearer;
    }

    public MigrationMandate getMandate() {
        return mandate;
    }

    public MigrationParty getCreditorSchemeId() {
        return creditorSchemeId;
    }

    public String getPreNotificationId() {
        return preNotificationId;
    }

    public String getPreNotificationDate() {
        return preNotificationDate;
    }

    public MigrationParty getUltimateCreditor() {
        return ultimateCreditor;
    }

    public MigrationAgent getDebtorAgent() {
        return debtorAgent;
    }

    public MigrationAccount getDebtorAgentAccount() {
        return debtorAgentAccount;
    }

    public MigrationParty getDebtor() {
        return debtor;
    }

    public MigrationAccount getDebtorAccount() {
        return debtorAccount;
    }

    public MigrationParty getUltimateDebtor() {
        return ultimateDebtor;
    }

    public String getInstructionForCreditorAgent() {
        return instructionForCreditorAgent;
    }

    public String getPurposeCode() {
        return purposeCode;
    }

    public String getPurposeProprietary() {
        return purposeProprietary;
    }

    /** Never null and read-only. */
    public List<MigrationRegulatoryReporting> getRegulatoryReporting() {
        return regulatoryReporting;
    }

    public MigrationRemittanceInfo getRemittance() {
        return remittance;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String instructionId;
        private String endToEndId;
        private MigrationPaymentTypeInfo paymentTypeInfo;
        private MigrationSequenceType sequenceType;
        private String sequenceTypeCode;
        private MigrationMonetaryAmount instructedAmount;
        private String chargeBearer;
        private MigrationMandate mandate;
        private MigrationParty creditorSchemeId;
        private String preNotificationId;
        private String preNotificationDate;
        private MigrationParty ultimateCreditor;
        private MigrationAgent debtorAgent;
        private MigrationAccount debtorAgentAccount;
        private MigrationParty debtor;
        private MigrationAccount debtorAccount;
        private MigrationParty ultimateDebtor;
        private String instructionForCreditorAgent;
        private String purposeCode;
        private String purposeProprietary;
        private List<MigrationRegulatoryReporting> regulatoryReporting;
        private MigrationRemittanceInfo remittance;
        private int sourceIndex;
        private int globalIndex;

        private Builder() {
        }

        public Builder instructionId(String value) {
            this.instructionId = value;
            return this;
        }

        public Builder endToEndId(String value) {
            this.endToEndId = value;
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

        public Builder instructedAmount(MigrationMonetaryAmount value) {
            this.instructedAmount = value;
            return this;
        }

        public Builder chargeBearer(String value) {
            this.chargeBearer = value;
            return this;
        }

        public Builder mandate(MigrationMandate value) {
            this.mandate = value;
            return this;
        }

        public Builder creditorSchemeId(MigrationParty value) {
            this.creditorSchemeId = value;
            return this;
        }

        public Builder preNotificationId(String value) {
            this.preNotificationId = value;
            return this;
        }

        public Builder preNotificationDate(String value) {
            this.preNotificationDate = value;
            return this;
        }

        public Builder ultimateCreditor(MigrationParty value) {
            this.ultimateCreditor = value;
            return this;
        }

        public Builder debtorAgent(MigrationAgent value) {
            this.debtorAgent = value;
            return this;
        }

        public Builder debtorAgentAccount(MigrationAccount value) {
            this.debtorAgentAccount = value;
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

        public Builder ultimateDebtor(MigrationParty value) {
            this.ultimateDebtor = value;
            return this;
        }

        public Builder instructionForCreditorAgent(String value) {
            this.instructionForCreditorAgent = value;
            return this;
        }

        public Builder purposeCode(String value) {
            this.purposeCode = value;
            return this;
        }

        public Builder purposeProprietary(String value) {
            this.purposeProprietary = value;
            return this;
        }

        public Builder regulatoryReporting(List<MigrationRegulatoryReporting> value) {
            this.regulatoryReporting = value;
            return this;
        }

        public Builder remittance(MigrationRemittanceInfo value) {
            this.remittance = value;
            return this;
        }

        public Builder sourceIndex(int value) {
            this.sourceIndex = value;
            return this;
        }

        public Builder globalIndex(int value) {
            this.globalIndex = value;
            return this;
        }

        public MigrationDirectDebitTransaction build() {
            return new MigrationDirectDebitTransaction(this);
        }
    }
}
