/*
 * Holds the inventory of one encrypted backup: format versions, creator details, record counts, an
 * entry list with path, size and SHA-256 per entry, and notes. The fields are package-private and
 * have no setters, so only code in this package sets them. The payment-related fields are boxed so
 * that their absence stays visible as null, and the getters turn that into false or 0.
 */
package com.brirelio.pro.collections.backup;

import java.util.ArrayList;
import java.util.List;

/** Inventory of one encrypted backup. */
public final class BackupManifest {

    public static final String APPLICATION = "SEPA Generator Pro";

    int backupFormatVersion;
    String createdAt;
    String application;
    String applicationVersion;
    int workspaceFormatVersion;
    /**
     * Left null when a manifest has no payment data; isPaymentsIncluded treats null as false.
     */
    Boolean paymentsIncluded;
    Integer paymentsWorkspaceFormatVersion;
    Counts counts;
    /**
     * Both lists start empty rather than null.
     */
    List<Entry> entries = new ArrayList<>();
    List<String> notes = new ArrayList<>();

    public int getBackupFormatVersion() { return backupFormatVersion; }
    public String getCreatedAt() { return createdAt; }
    public String getApplication() { return application; }
    public String getApplicationVersion() { return applicationVersion; }
    public int getWorkspaceFormatVersion() { return workspaceFormatVersion; }

    /** Missing payment fields read as false or 0. */
    public boolean isPaymentsIncluded() { return Boolean.TRUE.equals(paymentsIncluded); }
    public int getPaymentsWorkspaceFormatVersion() {
        return paymentsWorkspaceFormatVersion == null ? 0 : paymentsWorkspaceFormatVersion;
    }

    public Counts getCounts() { return counts; }
    public List<Entry> getEntries() { return entries; }
    public List<String> getNotes() { return notes; }

    public static final class Counts {
        int customers;
        int mandates;
        int batches;
        int exports;
        /**
         * The three payment counts are boxed for the same reason as paymentsIncluded, and each
         * getter reads null as 0.
         */
        Integer beneficiaries;
        Integer paymentBatches;
        Integer paymentExports;

        public int getCustomers() { return customers; }
        public int getMandates() { return mandates; }
        public int getBatches() { return batches; }
        public int getExports() { return exports; }
        public int getBeneficiaries() {
            return beneficiaries == null ? 0 : beneficiaries;
        }
        public int getPaymentBatches() {
            return paymentBatches == null ? 0 : paymentBatches;
        }
        public int getPaymentExports() {
            return paymentExports == null ? 0 : paymentExports;
        }
    }

    /**
     * The no-argument constructor leaves every field at its default, so the fields must be filled
     * in afterwards.
     */
    public static final class Entry {
        String path;
        long size;
        String sha256;

        Entry() {
        }

        Entry(String path, long size, String sha256) {
            this.path = path;
            this.size = size;
            this.sha256 = sha256;
        }

        public String getPath() { return path; }
        public long getSize() { return size; }
        public String getSha256() { return sha256; }
    }
}
