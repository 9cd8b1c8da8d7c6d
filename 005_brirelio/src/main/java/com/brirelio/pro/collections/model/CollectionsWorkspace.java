package com.brirelio.pro.collections.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole Collections workspace document. The lists are the working state: the service edits a
 * copy and commits it. {@code formatVersion} is written as the number 1, which the store checks.
 */
public final class CollectionsWorkspace {

    public static final int FORMAT_VERSION = 1;

    private int formatVersion = FORMAT_VERSION;
    private List<Customer> customers = new ArrayList<>();
    private List<Mandate> mandates = new ArrayList<>();
    private List<CollectionBatch> batches = new ArrayList<>();
    private List<ExportRecord> exports = new ArrayList<>();

    public CollectionsWorkspace() {
    }

    public static CollectionsWorkspace empty() {
        return new CollectionsWorkspace();
    }

    /** Replaces lists missing from a parsed document with empty ones. */
    public void normalizeLists() {
        if (customers == null) {
            customers = new ArrayList<>();
        }
        if (mandates == null) {
            mandates = new ArrayList<>();
        }
        if (batches == null) {
            batches = new ArrayList<>();
        }
        if (exports == null) {
            exports = new ArrayList<>();
        }
    }

    public List<Customer> customers() {
        return customers;
    }

    public List<Mandate> mandates() {
        return mandates;
    }

    public List<CollectionBatch> batches() {
        return batches;
    }

    public List<ExportRecord> exports() {
        return exports;
    }

    public Customer findCustomer(String id) {
        for (Customer customer : customers) {
            if (customer != null && id != null && id.equals(customer.getId())) {
                return customer;
            }
        }
        return null;
    }

    public Mandate findMandate(String id) {
        for (Mandate mandate : mandates) {
            if (mandate != null && id != null && id.equals(mandate.getId())) {
                return mandate;
            }
        }
        return null;
    }

    public CollectionBatch findBatch(String id) {
        for (CollectionBatch batch : batches) {
            if (batch != null && id != null && id.equals(batch.getId())) {
                return batch;
            }
        }
        return null;
    }

    public ExportRecord findExport(String id) {
        for (ExportRecord record : exports) {
            if (record != null && id != null && id.equals(record.getId())) {
                return record;
            }
        }
        return null;
    }
}
