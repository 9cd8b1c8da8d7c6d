/*
 * Holds one creditor identity as an immutable value. The constructors check only that the id is
 * non-blank and store every other field as given, including nulls. create builds a new profile
 * with a random UUID string as its id and stamps createdAt and updatedAt with the same current
 * time in epoch milliseconds. The shorter constructor and the shorter create overload both
 * delegate with a null initiating party identifier.
 */
package com.brirelio.pro.profile;

import com.brirelio.model.InitiatingPartyIdentifier;

import java.util.UUID;

/**
 * A creditor identity reusable across payment batches: the creditor fields that would
 * otherwise be retyped on every batch.
 */
public final class CreditorProfile implements PaymentProfile {

    /**
     * Checked non-blank by the full constructor and never changed afterwards; it is the value
     * returned as the PaymentProfile id.
     */
    private final String id;
    private final String name;
    private final String creditorName;
    private final String iban;
    private final String bic;
    private final String creditorId;
    private final InitiatingPartyIdentifier initiatingPartyIdentifier;
    /**
     * Epoch milliseconds when built by create; the constructors accept any long unchecked,
     * including values earlier than createdAt.
     */
    private final long createdAt;
    private final long updatedAt;

    public CreditorProfile(String id, String name, String creditorName, String iban, String bic,
            String creditorId, long createdAt, long updatedAt) {
        // Delegates with no initiating party identifier, so getInitiatingPartyIdentifier returns
        // null for profiles built this way.
        this(id, name, creditorName, iban, bic, creditorId, null, createdAt, updatedAt);
    }

    public CreditorProfile(String id, String name, String creditorName, String iban, String bic,
            String creditorId, InitiatingPartyIdentifier initiatingPartyIdentifier,
            long createdAt, long updatedAt) {
        // Trimming before the emptiness check means an id of only spaces, such as "   ", throws
        // just as null or "" do.
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("A creditor profile must have a non-blank id.");
        }
        this.id = id;
        this.name = name;
        this.creditorName = creditorName;
        this.iban = iban;
        this.bic = bic;
        this.creditorId = creditorId;
        this.initiatingPartyIdentifier = initiatingPartyIdentifier;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /** A fresh profile with a generated id and identical creation/update timestamps. */
    public static CreditorProfile create(String name, String creditorName, String iban, String bic,
            String creditorId) {
        return create(name, creditorName, iban, bic, creditorId, null);
    }

    public static CreditorProfile create(String name, String creditorName, String iban, String bic,
            String creditorId, InitiatingPartyIdentifier initiatingPartyIdentifier) {
        // The clock is read once so both timestamps match; two separate reads could differ by a
        // millisecond.
        long now = System.currentTimeMillis();
        return new CreditorProfile(UUID.randomUUID().toString(), name, creditorName, iban, bic,
                creditorId, initiatingPartyIdentifier, now, now);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCreditorName() {
        return creditorName;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    public String getCreditorId() {
        return creditorId;
    }

    public InitiatingPartyIdentifier getInitiatingPartyIdentifier() {
        return initiatingPartyIdentifier;
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        // Only id and name are printed; the IBAN, BIC, creditor id and initiating party identifier
        // are left out of the text.
        return "CreditorProfile{id=" + id + ", name=" + name + "}";
    }
}
