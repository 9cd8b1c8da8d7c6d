package com.brirelio.pro.collections.backup;

/**
 * A backup that has been read back and verified. Its {@code workspaceJson} is kept as plain JSON
 * bytes so this layer never needs to deserialise the collections model.
 *
 * <p>{@code payments} holds the payments pillar of the backup, or {@code null} when the backup
 * carries none.
 */
public final class VerifiedBackup {

    /** The payments pillar of a backup: its JSON and its exported files. */
    static final class PaymentsContent {
        /**
         * Stored as passed, without a copy.
         */
        final byte[] workspaceJson;
        final java.util.Map<String, byte[]> archives;
        final int beneficiaries;
        final int batches;
        final int exports;

        PaymentsContent(byte[] workspaceJson, java.util.Map<String, byte[]> archives,
                        int beneficiaries, int batches, int exports) {
            this.workspaceJson = workspaceJson;
            // Copied so that later changes to the caller's map do not show here, and wrapped
            // read-only; insertion order is kept. A null map throws NullPointerException.
            this.archives = java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(archives));
            this.beneficiaries = beneficiaries;
            this.batches = batches;
            this.exports = exports;
        }
    }

    final java.nio.file.Path file;
    final java.time.Instant createdAt;
    final String applicationVersion;
    final int customers;
    final int mandates;
    final int batches;
    final int exports;
    final byte[] workspaceJson;
    final java.util.Map<String, byte[]> archives;
    final boolean profilesIncluded;
    final byte[] profiles;
    final int debtorProfiles;
    final int creditorProfiles;
    final boolean mappingsIncluded;
    final byte[] mappings;
    final int mappingCount;
    final com.google.gson.JsonObject businessConfig;
    final java.util.List<String> warnings;
    // The manifest's backupFormatVersion.
    final int backupFormatVersion;
    // The payments pillar, or null when the backup carries none.
    final PaymentsContent payments;
    // The debtor profile ids the backup refers to.
    final java.util.Set<String> debtorProfileIds;

    /**
     * archives, warnings and debtorProfileIds must not be null, since each is copied. A null
     * payments or businessConfig means that pillar is absent, and the getters below report it as
     * not included.
     */
    VerifiedBackup(java.nio.file.Path file, java.time.Instant createdAt, String applicationVersion,
                   int customers, int mandates, int batches, int exports,
                   byte[] workspaceJson, java.util.Map<String, byte[]> archives,
                   boolean profilesIncluded, byte[] profiles, int debtorProfiles, int creditorProfiles,
                   boolean mappingsIncluded, byte[] mappings, int mappingCount,
                   com.google.gson.JsonObject businessConfig, java.util.List<String> warnings,
                   int backupFormatVersion, PaymentsContent payments,
                   java.util.Set<String> debtorProfileIds) {
        this.backupFormatVersion = backupFormatVersion;
        this.payments = payments;
        // The LinkedHashSet keeps the caller's order and keeps one copy of any repeated id.
        this.debtorProfileIds = java.util.Collections.unmodifiableSet(
                new java.util.LinkedHashSet<>(debtorProfileIds));
        this.file = file;
        this.createdAt = createdAt;
        this.applicationVersion = applicationVersion;
        this.customers = customers;
        this.mandates = mandates;
        this.batches = batches;
        this.exports = exports;
        this.workspaceJson = workspaceJson;
        this.archives = java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(archives));
        this.profilesIncluded = profilesIncluded;
        this.profiles = profiles;
        this.debtorProfiles = debtorProfiles;
        this.creditorProfiles = creditorProfiles;
        this.mappingsIncluded = mappingsIncluded;
        this.mappings = mappings;
        this.mappingCount = mappingCount;
        this.businessConfig = businessConfig;
        // Copied and read-only, like archives and debtorProfileIds.
        this.warnings = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(warnings));
    }

    public java.nio.file.Path getFile() { return file; }
    public java.time.Instant getCreatedAt() { return createdAt; }
    public String getApplicationVersion() { return applicationVersion; }
    public int getCustomers() { return customers; }
    public int getMandates() { return mandates; }
    public int getBatches() { return batches; }
    public int getExports() { return exports; }
    /**
     * One per archive entry, so duplicate names passed in count once.
     */
    public int getArchivedXmlFiles() { return archives.size(); }
    /** Whether this backup carries the debtor-profile pillar. */
    public boolean isProfilesIncluded() { return profilesIncluded; }
    /** Debtor profiles in the backup. */
    public int getDebtorProfiles() { return debtorProfiles; }
    /** Creditor profiles in the backup. */
    public int getCreditorProfiles() { return creditorProfiles; }
    /** Whether this backup carries the import-mappings pillar. */
    public boolean isMappingsIncluded() { return mappingsIncluded; }
    /** Saved import mappings in the backup. */
    public int getMappings() { return mappingCount; }
    /** Whether this backup carries the business-configuration pillar. */
    public boolean isBusinessConfigIncluded() { return businessConfig != null; }
    /** The backup format version. */
    public int getBackupFormatVersion() { return backupFormatVersion; }
    /** Whether this backup carries the payments pillar. */
    public boolean isPaymentsIncluded() { return payments != null; }
    /** Beneficiaries in the backup; 0 when the payments pillar is not included. */
    public int getBeneficiaries() { return payments == null ? 0 : payments.beneficiaries; }
    /** Payment batches in the backup; 0 when the payments pillar is not included. */
    public int getPaymentBatches() { return payments == null ? 0 : payments.batches; }
    /** Payment exports in the backup; 0 when the payments pillar is not included. */
    public int getPaymentExports() { return payments == null ? 0 : payments.exports; }
    /** Exported payment XML files in the backup; 0 when the payments pillar is not included. */
    public int getPaymentArchivedXmlFiles() { return payments == null ? 0 : payments.archives.size(); }
    /** The debtor profile ids the backup refers to. */
    public java.util.Set<String> getDebtorProfileIds() { return debtorProfileIds; }
    /** The backed-up business-configuration sections; empty when the pillar is not included. */
    public java.util.List<String> getBusinessConfigSections() {
        // The included case returns a new mutable list in the JsonObject's key order on every
        // call. The absent case returns the shared immutable empty list, so callers must not add
        // to the result.
        return businessConfig == null ? java.util.Collections.emptyList()
                : new java.util.ArrayList<>(businessConfig.keySet());
    }
    /**
     * Read-only; changes to the list given to the constructor do not reach it.
     */
    public java.util.List<String> getWarnings() { return warnings; }
}
