package com.brirelio.pro.collections.backup;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** What the installation holds now, shown beside a backup before it replaces it. */
public final class CurrentBusinessData {

    private final int customers;
    private final int mandates;
    private final int batches;
    private final int exports;
    private final boolean workspacePresent;
    private final boolean profilesPresent;
    private final int creditorProfiles;
    private final int debtorProfiles;
    private final boolean mappingsPresent;
    private final int mappings;
    private final List<String> businessConfigSections;
    private final String protectionProblem;
    private final boolean workspaceUnreadable;
    private final Payments payments;

    public CurrentBusinessData(int customers, int mandates, int batches, int exports,
                               boolean workspacePresent, boolean profilesPresent, int creditorProfiles,
                               int debtorProfiles, boolean mappingsPresent, int mappings,
                               List<String> businessConfigSections, String protectionProblem,
                               boolean workspaceUnreadable, Payments payments) {
        this.customers = customers;
        this.mandates = mandates;
        this.batches = batches;
        this.exports = exports;
        this.workspacePresent = workspacePresent;
        this.profilesPresent = profilesPresent;
        this.creditorProfiles = creditorProfiles;
        this.debtorProfiles = debtorProfiles;
        this.mappingsPresent = mappingsPresent;
        this.mappings = mappings;
        this.businessConfigSections = Collections.unmodifiableList(businessConfigSections);
        this.protectionProblem = protectionProblem;
        this.workspaceUnreadable = workspaceUnreadable;
        this.payments = payments;
    }

    /** The current Payments workspace. */
    public static final class Payments {
        final int beneficiaries;
        final int batches;
        final int exports;
        final boolean unreadable;
        final Set<String> debtorProfileIds;

        public Payments(int beneficiaries, int batches, int exports, boolean unreadable,
                        Set<String> debtorProfileIds) {
            this.beneficiaries = beneficiaries;
            this.batches = batches;
            this.exports = exports;
            this.unreadable = unreadable;
            this.debtorProfileIds = Collections.unmodifiableSet(debtorProfileIds);
        }
    }

    /** Whether anything would be replaced. */
    public boolean hasData() {
        return workspacePresent || profilesPresent || mappingsPresent
                || !businessConfigSections.isEmpty() || payments.unreadable
                || payments.beneficiaries + payments.batches + payments.exports > 0;
    }

    public int getCustomers() { return customers; }
    public int getMandates() { return mandates; }
    public int getBatches() { return batches; }
    public int getExports() { return exports; }
    public int getCreditorProfiles() { return creditorProfiles; }
    public int getDebtorProfiles() { return debtorProfiles; }
    public int getMappings() { return mappings; }
    public List<String> getBusinessConfigSections() { return businessConfigSections; }
    /** Why the current data cannot be fully protected by a safety copy, or null. */
    public String getProtectionProblem() { return protectionProblem; }
    public boolean isWorkspaceUnreadable() { return workspaceUnreadable; }
    public boolean isPaymentsUnreadable() { return payments.unreadable; }
    public int getBeneficiaries() { return payments.beneficiaries; }
    public int getPaymentBatches() { return payments.batches; }
    public int getPaymentExports() { return payments.exports; }
    public Set<String> getPaymentDebtorProfileIds() { return payments.debtorProfileIds; }
}
