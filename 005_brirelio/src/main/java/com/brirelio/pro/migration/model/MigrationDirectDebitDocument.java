package com.brirelio.pro.migration.model;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.schema.SepaSchema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A legacy direct-debit document (pain.008.001.02) as read for migration.
 */
public final class MigrationDirectDebitDocument {

    private final SepaSchema sourceSchema;
    private final MigrationPath migrationPath;
    private final MigrationDirectDebitGroupHeader groupHeader;
    private final List<MigrationDirectDebitGroup> groups;

    private MigrationDirectDebitDocument(Builder builder) {
        this.sourceSchema = builder.sourceSchema;
        this.migrationPath = builder.migrationPath;
        this.groupHeader = builder.groupHeader;
        this.groups = builder.groups == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.groups));
    }

    public SepaSchema getSourceSchema() {
        return sourceSchema;
    }

    public MigrationPath getMigrationPath() {
        return migrationPath;
    }

    public MigrationDirectDebitGroupHeader getGroupHeader() {
        return groupHeader;
    }

    /** Never null and read-only. */
    public List<MigrationDirectDebitGroup> getGroups() {
        return groups;
    }

    /** The number of transactions actually present, across all groups. */
    public int getComputedTransactionCount() {
        int count = 0;
        for (MigrationDirectDebitGroup group : groups) {
            count += group.getTransactions().size();
        }
        return count;
    }

    /** The sum of all present instructed amounts; missing amounts add nothing. */
    public BigDecimal getComputedControlSum() {
        BigDecimal sum = BigDecimal.ZERO;
        for (MigrationDirectDebitGroup group : groups) {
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
        private MigrationDirectDebitGroupHeader groupHeader;
        private List<MigrationDirectDebitGroup> groups;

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

        public Builder groupHeader(MigrationDirectDebitGroupHeader value) {
            this.groupHeader = value;
            return this;
        }

        public Builder groups(List<MigrationDirectDebitGroup> value) {
            this.groups = value;
            return this;
        }

        public MigrationDirectDebitDocument build() {
            return new MigrationDirectDebitDocument(this);
        }
    }
}
