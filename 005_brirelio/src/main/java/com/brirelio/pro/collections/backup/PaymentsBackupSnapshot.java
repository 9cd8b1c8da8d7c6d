package com.brirelio.pro.collections.backup;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * One consistent capture of the Payments workspace: its serialized document, its archived XML
 * files by name and its record counts.
 */
public final class PaymentsBackupSnapshot {

    private final byte[] workspaceJson;
    private final int workspaceFormatVersion;
    private final Map<String, byte[]> archives;
    private final int beneficiaries;
    private final int batches;
    private final int exports;

    public PaymentsBackupSnapshot(byte[] workspaceJson, int workspaceFormatVersion,
                                  Map<String, byte[]> archives, int beneficiaries, int batches,
                                  int exports) {
        this.workspaceJson = workspaceJson;
        this.workspaceFormatVersion = workspaceFormatVersion;
        this.archives = Collections.unmodifiableMap(new TreeMap<>(archives));
        this.beneficiaries = beneficiaries;
        this.batches = batches;
        this.exports = exports;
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

    public int getBeneficiaries() {
        return beneficiaries;
    }

    public int getBatches() {
        return batches;
    }

    public int getExports() {
        return exports;
    }
}
