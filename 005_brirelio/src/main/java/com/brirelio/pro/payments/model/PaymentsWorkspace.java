package com.brirelio.pro.payments.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole Payments workspace document. The lists are the working state: the service edits a
 * copy and commits it. {@code formatVersion} is written as the number 1, which the store checks.
 */
public final class PaymentsWorkspace {

    public static final int FORMAT_VERSION = 1;

    private int formatVersion = FORMAT_VERSION;
    private List<Beneficiary> beneficiaries = new ArrayList<>();
    private List<PaymentBatch> batches = new ArrayList<>();
    private List<PaymentExportRecord> exports = new ArrayList<>();

    public PaymentsWorkspace() {
    }

    public static PaymentsWorkspace empty() {
        return new PaymentsWorkspace();
    }

    /** Replaces lists missing from a parsed document with empty ones. */
    public void normalizeLists() {
        if (beneficiaries == null) {
            beneficiaries = new ArrayList<>();
        }
        if (batches == null) {
            batches = new ArrayList<>();
        }
        if (exports == null) {
            exports = new ArrayList<>();
        }
    }

    public List<Beneficiary> beneficiaries() {
        return beneficiaries;
    }

    public List<PaymentBatch> batches() {
        return batches;
    }

    public List<PaymentExportRecord> exports() {
        return exports;
    }

    public Beneficiary findBeneficiary(String id) {
        for (Beneficiary beneficiary : beneficiaries) {
            if (beneficiary != null && id != null && id.equals(beneficiary.getId())) {
                return beneficiary;
            }
        }
        return null;
    }

    public PaymentBatch findBatch(String id) {
        for (PaymentBatch batch : batches) {
            if (batch != null && id != null && id.equals(batch.getId())) {
                return batch;
            }
        }
        return null;
    }

    public PaymentExportRecord findExport(String id) {
        for (PaymentExportRecord record : exports) {
            if (record != null && id != null && id.equals(record.getId())) {
                return record;
            }
        }
        return null;
    }
}
