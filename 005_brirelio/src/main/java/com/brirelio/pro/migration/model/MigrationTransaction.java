/*
 * Holds one credit transfer transaction as an immutable value that is filled in through the nested
 * Builder. The builder's setters only record values, and build() passes the builder to the private
 * constructor, which copies every field once. Each list field is copied into an unmodifiable list,
 * and a null list becomes an empty one. Getters return the stored values as they are, so an unset
 * scalar field reads as null and an unset index reads as zero.
 */
package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One credit transfer transaction inside its payment information block, with its obligatory
 * fields and the optional fields.
 *
 * <p>{@link #sourceIndex} is the transaction's position inside its parent batch.
 * {@link #globalIndex} is the transaction's position counted across all batches in the document.
 */
public final class MigrationTransaction {

    private final String instructionId;
    private final String endToEndId;
    private final MigrationPaymentTypeInfo paymentTypeInfo;
    private final MigrationMonetaryAmount instructedAmount;
    private final String chargeBearer;

    private final MigrationParty ultimateDebtor;
    private final MigrationAgent creditorAgent;
    private final MigrationParty creditor;
    private final MigrationAccount creditorAccount;
    private final MigrationParty ultimateCreditor;
    private final List<MigrationInstructionForAgent> instructionsForCreditorAgent;
    private final String instructionForDebtorAgent;
    private final String purposeCode;
    private final String purposeProprietary;
    private final List<MigrationRegulatoryReporting> regulatoryReporting;
    private final MigrationRemittanceInfo remittance;

    /**
     * Both indexes are stored exactly as given to the builder, with no range check and no check
     * that ties one to the other; an index that was never set stays 0.
     */
    private final int sourceIndex;
    private final int globalIndex;

    /**
     * No field is validated here, so obligatory fields such as the amount or creditor can still be
     * null if the caller never set them.
     */
    private MigrationTransaction(Builder builder) {
        this.instructionId = builder.instructionId;
        this.endToEndId = builder.endToEndId;
        this.paymentTypeInfo = builder.paymentTypeInfo;
        this.instructedAmount = builder.instructedAmount;
        this.chargeBearer = builder.chargeBearer;
        this.ultimateDebtor = builder.ultimateDebtor;
        this.creditorAgent = builder.creditorAgent;
        this.creditor = builder.creditor;
        this.creditorAccount = builder.creditorAccount;
        this.ultimateCreditor = builder.ultimateCreditor;
        // A null list becomes the shared empty list; otherwise the elements are copied into a new
        // list that is then wrapped unmodifiable. Later additions to the caller's list therefore
        // do not reach this transaction, and the getter can return the field directly.
        this.instructionsForCreditorAgent = builder.instructionsForCreditorAgent == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.instructionsForCreditorAgent));
        this.instructionForDebtorAgent = builder.instructionForDebtorAgent;
        this.purposeCode = builder.purposeCode;
        this.purposeProprietary = builder.purposeProprietary;
        // Follows the same null-to-empty and copy-then-wrap rule as the creditor-agent
        // instructions.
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

    public MigrationMonetaryAmount getInstructedAmount() {
        return instructedAmount;
    }

    public String getChargeBearer() {
        return chargeBearer;
    }

    public MigrationParty getUltimateDebtor() {
        return ultimateDebtor;
    }

    public MigrationAgent getCreditorAgent() {
        return creditorAgent;
    }

    public MigrationParty getCreditor() {
        return creditor;
    }

    public MigrationAccount getCreditorAccount() {
        return creditorAccount;
    }

    public MigrationParty getUltimateCreditor() {
        return ultimateCreditor;
    }

    /**
     * Never null; calling add or remove on the returned list throws UnsupportedOperationException.
     */
    public List<MigrationInstructionForAgent> getInstructionsForCreditorAgent() {
        return instructionsForCreditorAgent;
    }

    public String getInstructionForDebtorAgent() {
        return instructionForDebtorAgent;
    }

    public String getPurposeCode() {
        return purposeCode;
    }

    public String getPurposeProprietary() {
        return purposeProprietary;
    }

    /**
     * Never null and unmodifiable, as with the creditor-agent instructions.
     */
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

    /**
     * Each call returns a fresh builder with every reference field null and both indexes 0.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters overwrite, so calling one twice keeps the last value. The builder can be reused:
     * each build() call snapshots its current values into a separate transaction.
     */
    public static final class Builder {
        private String instructionId;
        private String endToEndId;
        private MigrationPaymentTypeInfo paymentTypeInfo;
        private MigrationMonetaryAmount instructedAmount;
        private String chargeBearer;
        private MigrationParty ultimateDebtor;
        private MigrationAgent creditorAgent;
        private MigrationParty creditor;
        private MigrationAccount creditorAccount;
        private MigrationParty ultimateCreditor;
        private List<MigrationInstructionForAgent> instructionsForCreditorAgent;
        private String instructionForDebtorAgent;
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

        public Builder instructedAmount(MigrationMonetaryAmount value) {
            this.instructedAmount = value;
            return this;
        }

        public Builder chargeBearer(String value) {
            this.chargeBearer = value;
            return this;
        }

        public Builder ultimateDebtor(MigrationParty value) {
            this.ultimateDebtor = value;
            return this;
        }

        public Builder creditorAgent(MigrationAgent value) {
            this.creditorAgent = value;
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

        public Builder ultimateCreditor(MigrationParty value) {
            this.ultimateCreditor = value;
            return this;
        }

        /**
         * Only the reference is stored here; the copy is made in build(). For example, pass a list
         * of 2 items and add a third before build(), and the transaction holds 3 items; add one
         * after build(), and that transaction still holds 3.
         */
        public Builder instructionsForCreditorAgent(List<MigrationInstructionForAgent> value) {
            this.instructionsForCreditorAgent = value;
            return this;
        }

        public Builder instructionForDebtorAgent(String value) {
            this.instructionForDebtorAgent = value;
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

        /**
         * Stores the reference only, and it is copied at build() time just like the creditor-agent
         * instructions.
         */
        public Builder regulatoryReporting(List<MigrationRegulatoryReporting> value) {
            this.regulatoryReporting = value;
            return this;
        }

        public Builder remittance(MigrationRemittanceInfo value) {
            this.remittance = value;
            return this;
        }

        /**
         * Negative values are accepted unchanged.
         */
        public Builder sourceIndex(int value) {
            this.sourceIndex = value;
            return this;
        }

        public Builder globalIndex(int value) {
            this.globalIndex = value;
            return this;
        }

        /**
         * Each call creates a new instance that shares no list with the builder, so building twice
         * from one builder yields two independent transactions.
         */
        public MigrationTransaction build() {
            return new MigrationTransaction(this);
        }
    }
}
