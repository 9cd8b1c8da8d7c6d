package com.brirelio.pro.collections.backup;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * One consistent capture of the Collections workspace: its serialized document, its archived XML
 * files by name and its record counts, optionally with the Payments part.
 */
public final class BackupSnapshot {

    private final byte[] workspaceJson;
    private final int workspaceFormatVersion;
    private final Map<String, byte[]> archives;
    private final int customers;
    private final int mandates;
    private final int batches;
    private final int exports;
    private final PaymentsBackupSnapshot payments;

    public BackupSnapshot(byte[] workspaceJson, int workspaceFormatVersion, Map<String, byte[]> archives,
                          int customers, int mandates, int batches, int exports) {
        this(workspaceJson, workspaceFormatVersion, archives, customers, mandates, batches, exports, null);
    }

    private BackupSnapshot(byte[] workspaceJson, int workspaceFormatVersion, Map<String, byte[]> archives,
                           int customers, int mandates, int batches, int exports,
                           PaymentsBackupSnapshot payments) {
        this.workspaceJson = workspaceJson;
        this.workspaceFormatVersion = workspaceFormatVersion;
        this.archives = Collections.unmodifiableMap(new TreeMap<>(archives));
        this.customers = customers;
        this.mandates = mandates;
        this.batches = batches;
        this.exports = exports;
        this.payments = payments;
    }

    /** This snapshot with the Payments part added. */
    public BackupSnapshot withPayments(PaymentsBackupSnapshot payments) {
        return new BackupSnapshot(workspaceJson, workspaceFormatVersion, archives, customers, mandates,
                batches, exports, payments);
    }

    public byte[] getWorkspaceJson() {
        return workspaceJson;
    }

    public int getWorkspaceFormatVersion() {
        return workspaceFormatVersion;
    }

    /** Archived XML files by file name, in name order. */
    public Map<String, byte[]> getArchives() {
        return archives;
    }

    public int getCustomers() {
        return customers;
    }

    public int getMandates() {
        return mandates;
    }

    public int getBatches() {
        return batches;
    }

    public int getExports() {
        return exports;
    }

    /** The Payments part, or null when none was added. */
    public PaymentsBackupSnapshot getPayments() {
        return payments;
    }
}
