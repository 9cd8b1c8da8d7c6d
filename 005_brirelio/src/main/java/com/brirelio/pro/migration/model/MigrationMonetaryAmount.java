package com.brirelio.pro.migration.model;

import java.math.BigDecimal;

/** An amount with its currency; either may be null when the source did not carry it. */
public final class MigrationMonetaryAmount {

    private final BigDecimal value;
    private final String currency;

    public MigrationMonetaryAmount(BigDecimal value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
