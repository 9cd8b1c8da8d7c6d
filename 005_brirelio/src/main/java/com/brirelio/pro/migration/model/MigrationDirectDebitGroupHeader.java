package com.brirelio.pro.migration.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The group header of a legacy direct-debit document.
 */
public final class MigrationDirectDebitGroupHeader {

    private final String messageId;
    private final String creationDateTime;
    private final List<MigrationAuthorisation> authorisations;
    private final Integer declaredTransactionCount;
    private final BigDecimal declaredControlSum;
    private final MigrationParty initiatingParty;
    private final MigrationAgent forwardingAgent;

    private MigrationDirectDebitGroupHeader(Builder builder) {
        this.messageId = builder.messageId;
        this.creationDateTime = builder.creationDateTime;
        this.authorisations = builder.authorisations == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.authorisations));
        this.declaredTransactionCount = builder.declaredTransactionCount;
        this.declaredControlSum = builder.declaredControlSum;
        this.initiatingParty = builder.initiatingParty;
        this.forwardingAgent = builder.forwardingAgent;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getCreationDateTime() {
        return creationDateTime;
    }

    /** Never null and read-only. */
    public List<MigrationAuthorisation> getAuthorisations() {
        return authorisations;
    }

    public Integer getDeclaredTransactionCount() {
        return declaredTransactionCount;
    }

    public BigDecimal getDeclaredControlSum() {
        return declaredControlSum;
    }

    public MigrationParty getInitiatingParty() {
        return initiatingParty;
    }

    public MigrationAgent getForwardingAgent() {
        return forwardingAgent;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String messageId;
        private String creationDateTime;
        private List<MigrationAuthorisation> authorisations;
        private Integer declaredTransactionCount;
        private BigDecimal declaredControlSum;
        private MigrationParty initiatingParty;
        private MigrationAgent forwardingAgent;

        private Builder() {
        }

        public Builder messageId(String value) {
            this.messageId = value;
            return this;
        }

        public Builder creationDateTime(String value) {
            this.creationDateTime = value;
            return this;
        }

        public Builder authorisations(List<MigrationAuthorisation> value) {
            this.authorisations = value;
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

        public Builder initiatingParty(MigrationParty value) {
            this.initiatingParty = value;
            return this;
        }

        public Builder forwardingAgent(MigrationAgent value) {
            this.forwardingAgent = value;
            return this;
        }

        public MigrationDirectDebitGroupHeader build() {
            return new MigrationDirectDebitGroupHeader(this);
        }
    }
}
