package com.brirelio.pro.migration.extract;

/**
 * Where in the source a finding points: payment group and transaction (1-based), end-to-end id,
 * element path and line/column. Every part is optional; {@link #document()} has none.
 */
public final class MigrationSourceLocation {

    private static final MigrationSourceLocation DOCUMENT = builder().build();

    private final Integer paymentGroupIndex;
    private final Integer transactionIndex;
    private final String endToEndId;
    private final String elementPath;
    private final Integer line;
    private final Integer column;

    private MigrationSourceLocation(Builder b) {
        this.paymentGroupIndex = b.paymentGroupIndex;
        this.transactionIndex = b.transactionIndex;
        this.endToEndId = b.endToEndId;
        this.elementPath = b.elementPath;
        this.line = b.line;
        this.column = b.column;
    }

    /** The whole document, without any position. */
    public static MigrationSourceLocation document() {
        return DOCUMENT;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Integer getPaymentGroupIndex() {
        return paymentGroupIndex;
    }

    public Integer getTransactionIndex() {
        return transactionIndex;
    }

    public String getEndToEndId() {
        return endToEndId;
    }

    public String getElementPath() {
        return elementPath;
    }

    public Integer getLine() {
        return line;
    }

    public Integer getColumn() {
        return column;
    }

    public static final class Builder {
        private Integer paymentGroupIndex;
        private Integer transactionIndex;
        private String endToEndId;
        private String elementPath;
        private Integer line;
        private Integer column;

        private Builder() {
        }

        public Builder paymentGroupIndex(int value) {
            this.paymentGroupIndex = value;
            return this;
        }

        public Builder transactionIndex(int value) {
            this.transactionIndex = value;
            return this;
        }

        public Builder endToEndId(String value) {
            this.endToEndId = value;
            return this;
        }

        public Builder elementPath(String value) {
            this.elementPath = value;
            return this;
        }

        public Builder line(int value) {
            this.line = value;
            return this;
        }

        public Builder column(int value) {
            this.column = value;
            return this;
        }

        public MigrationSourceLocation build() {
            return new MigrationSourceLocation(this);
        }
    }
}
