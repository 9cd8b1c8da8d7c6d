package com.brirelio.pro.migration.model;

/**
 * Amendment information details (AmdmntInfDtls) of a mandate.
 */
public final class MigrationMandateAmendment {

    private final String originalMandateId;
    private final MigrationParty originalCreditorSchemeId;
    private final MigrationAgent originalCreditorAgent;
    private final MigrationAccount originalCreditorAgentAccount;
    private final MigrationParty originalDebtor;
    private final MigrationAccount originalDebtorAccount;
    private final MigrationAgent originalDebtorAgent;
    private final MigrationAccount originalDebtorAgentAccount;
    private final String originalFinalCollectionDate;
    private final String originalFrequencyCode;

    private MigrationMandateAmendment(Builder builder) {
        this.originalMandateId = builder.originalMandateId;
        this.originalCreditorSchemeId = builder.originalCreditorSchemeId;
        this.originalCreditorAgent = builder.originalCreditorAgent;
        this.originalCreditorAgentAccount = builder.originalCreditorAgentAccount;
        this.originalDebtor = builder.originalDebtor;
        this.originalDebtorAccount = builder.originalDebtorAccount;
        this.originalDebtorAgent = builder.originalDebtorAgent;
        this.originalDebtorAgentAccount = builder.originalDebtorAgentAccount;
        this.originalFinalCollectionDate = builder.originalFinalCollectionDate;
        this.originalFrequencyCode = builder.originalFrequencyCode;
    }

    public String getOriginalMandateId() {
        return originalMandateId;
    }

    public MigrationParty getOriginalCreditorSchemeId() {
        return originalCreditorSchemeId;
    }

    public MigrationAgent getOriginalCreditorAgent() {
        return originalCreditorAgent;
    }

    public MigrationAccount getOriginalCreditorAgentAccount() {
        return originalCreditorAgentAccount;
    }

    public MigrationParty getOriginalDebtor() {
        return originalDebtor;
    }

    public MigrationAccount getOriginalDebtorAccount() {
        return originalDebtorAccount;
    }

    public MigrationAgent getOriginalDebtorAgent() {
        return originalDebtorAgent;
    }

    public MigrationAccount getOriginalDebtorAgentAccount() {
        return originalDebtorAgentAccount;
    }

    public String getOriginalFinalCollectionDate() {
        return originalFinalCollectionDate;
    }

    public String getOriginalFrequencyCode() {
        return originalFrequencyCode;
    }

    /** True when no original value is set at all. */
    public boolean isEmpty() {
        return originalMandateId == null && originalCreditorSchemeId == null && originalCreditorAgent == null
                && originalCreditorAgentAccount == null && originalDebtor == null && originalDebtorAccount == null
                && originalDebtorAgent == null && originalDebtorAgentAccount == null
                && originalFinalCollectionDate == null && originalFrequencyCode == null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String originalMandateId;
        private MigrationParty originalCreditorSchemeId;
        private MigrationAgent originalCreditorAgent;
        private MigrationAccount originalCreditorAgentAccount;
        private MigrationParty originalDebtor;
        private MigrationAccount originalDebtorAccount;
        private MigrationAgent originalDebtorAgent;
        private MigrationAccount originalDebtorAgentAccount;
        private String originalFinalCollectionDate;
        private String originalFrequencyCode;

        private Builder() {
        }

        public Builder originalMandateId(String value) {
            this.originalMandateId = value;
            return this;
        }

        public Builder originalCreditorSchemeId(MigrationParty value) {
            this.originalCreditorSchemeId = value;
            return this;
        }

        public Builder originalCreditorAgent(MigrationAgent value) {
            this.originalCreditorAgent = value;
            return this;
        }

        public Builder originalCreditorAgentAccount(MigrationAccount value) {
            this.originalCreditorAgentAccount = value;
            return this;
        }

        public Builder originalDebtor(MigrationParty value) {
            this.originalDebtor = value;
            return this;
        }

        public Builder originalDebtorAccount(MigrationAccount value) {
            this.originalDebtorAccount = value;
            return this;
        }

        public Builder originalDebtorAgent(MigrationAgent value) {
            this.originalDebtorAgent = value;
            return this;
        }

        public Builder originalDebtorAgentAccount(MigrationAccount value) {
            this.originalDebtorAgentAccount = value;
            return this;
        }

        public Builder originalFinalCollectionDate(String value) {
            this.originalFinalCollectionDate = value;
            return this;
        }

        public Builder originalFrequencyCode(String value) {
            this.originalFrequencyCode = value;
            return this;
        }

        public MigrationMandateAmendment build() {
            return new MigrationMandateAmendment(this);
        }
    }
}
