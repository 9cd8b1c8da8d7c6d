package com.brirelio.pro.migration.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The group header of a legacy credit-transfer document. The declared count is kept as raw text.
 */
public final class MigrationGroupHeader {

    private final String messageId;
    private final String creationDateTime;
    private final List<String> authorisations;
    private final Boolean batchBooking;
    private final String declaredTransactionCount;
    private final BigDecimal declaredControlSum;
    private final String grouping;
    private final MigrationParty initiatingParty;
    private final MigrationAgent forwardingAgent;

    private MigrationGroupHeader(Builder builder) {
        this.messageId = builder.messageId;
        this.creationDateTime = builder.creationDateTime;
        this.authorisations = builder.authorisations == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.authorisations));
        this.batchBooking = builder.batchBooking;
        this.declaredTransactionCount = builder.declaredTransactionCount;
        this.declaredControlSum = builder.declaredControlSum;
        this.grouping = builder.grouping;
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
    public List<String> getAuthorisations() {
        return authorisations;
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

    public String getGrouping() {
        return grouping;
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
        private List<String> authorisations;
        private Boolean batchBooking;
        private String declaredTransactionCount;
        private BigDecimal declaredControlSum;
        private String grouping;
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

        public Builder authorisations(List<String> value) {
            this.authorisations = value;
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

        public Builder grouping(String value) {
            this.grouping = value;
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

        public MigrationGroupHeader build() {
            return new MigrationGroupHeader(this);
        }
    }
}
