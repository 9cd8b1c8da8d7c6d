/*
 * Holds the counts of customers and mandates that an applied import created or updated.
 */
package com.brirelio.pro.collections.imports;

public final class CustomerImportResult {
    private final int createdCustomers;
    private final int createdMandates;
    private final int updatedMandates;

    CustomerImportResult(int createdCustomers, int createdMandates, int updatedMandates) {
        this.createdCustomers = createdCustomers;
        this.createdMandates = createdMandates;
        this.updatedMandates = updatedMandates;
    }

    public int getCreatedCustomers() {
        return createdCustomers;
    }

    public int getCreatedMandates() {
        return createdMandates;
    }

    public int getUpdatedMandates() {
        return updatedMandates;
    }

    /**
     * Created customers are not counted here, since each one is counted with the mandate created
     * for it.
     */
    public boolean isEmpty() {
        return createdMandates == 0 && updatedMandates == 0;
    }
}
