package com.brirelio.pro.migration.model;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.schema.SepaSchema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A legacy credit-transfer document (pain.001.001.02 / .03) as read for migration.
 */
public final class MigrationDocument {

    private final SepaSchema sourceSchema;
    private final MigrationPath migrationPath;
    private final MigrationGroupHeader groupHeader;
    private final List<MigrationPaymentGroup> paymentGroups;

    private MigrationDocument(Builder builder) {
        this.sourceSchema = builder.sourceSchema;
        this.migrationPath = builder.migrationPath;
        this.groupHeader = builder.groupHeader;
        this.paymentGroups = builder.paymentGroups == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.paymentGroups));
    }

    public SepaSchema getSourceSchema() {
        return sourceSchema;
    }

    public MigrationPath getMigrationPath() {
        return migrationPath;
    }

    public MigrationGroupHeader getGroupHeader() {
        return groupHeader;
    }

    /** Never null and read-only. */
    public List<MigrationPaymentGroup> getPaymentGroups() {
        return paymentGroups;
    }

    /** The number of transactions actually present, across all groups. */
    public int getComputedTransactionCount() {
        int count = 0;
        for (MigrationPaymentGroup group : paymentGroups) {
            count += group.getTransactions().size();
        }
        return count;
    }

    /** The sum of all present instructed amounts; missing amounts add nothing. */
    public BigDecimal getComputedControlSum() {
        BigDecimal sum = BigDecimal.ZERO;
        for (MigrationPaymentGroup group : paymentGroups) {
            for (var tx : group.getTransactions()) {
                if (tx.getInstructedAmount() != null && tx.getInstructedAmount().getValue() != null) {
                    sum = sum.add(tx.getInstructedAmount().getValue());
                }
            }
        }
        return sum;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private SepaSchema sourceSchema;
        private MigrationPath migrationPath;
        private MigrationGroupHeader groupHeader;
        private List<MigrationPaymentGroup> paymentGroups;

        private Builder() {
        }

        public Builder sourceSchema(SepaSchema value) {
            this.sourceSchema = value;
            return this;
        }

        public Builder migrationPath(MigrationPath value) {
            this.migrationPath = value;
            return this;
        }

        public Builder groupHeader(MigrationGroupHeader value) {
            this.groupHeader = value;
            return this;
        }

        public Builder paymentGroups(List<MigrationPaymentGroup> value) {
            this.paymentGroups = value;
            return this;
        }

        public MigrationDocument build() {
            return new MigrationDocument(this);
        }
    }
}
