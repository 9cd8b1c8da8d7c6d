/*
 * Holds one debtor identity as an immutable value and turns it into DebtorInformations once an
 * execution date is known. The address is copied when the profile is built and again each time it
 * is read, and an empty address is stored as null, so no caller ever holds the PostalAddress
 * object stored in the profile. Both constructors and both create methods end in the ten-argument
 * constructor, which rejects a null or blank id. The variants taking a String identifier wrap it
 * with InitiatingPartyIdentifier.ofId first. create assigns a random UUID and one current
 * timestamp to both createdAt and updatedAt.
 */
package com.brirelio.pro.profile;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PostalAddress;
import com.brirelio.service.DebtorInformations;

import java.time.LocalDate;
import java.util.UUID;

/**
 * A debtor identity reusable across payment batches. The execution date is supplied per batch
 * and never stored here.
 */
public final class DebtorProfile implements PaymentProfile {

    private final String id;
    private final String name;
    private final String debtorName;
    private final String iban;
    private final String bic;
    private final String initiatingPartyName;
    private final InitiatingPartyIdentifier initiatingPartyIdentifier;
    /**
     * Null when no address was given or the given one is empty; otherwise a private copy that is
     * never returned directly.
     */
    private final PostalAddress address;
    private final long createdAt;
    private final long updatedAt;

    public DebtorProfile(String id, String name, String debtorName, String iban, String bic,
            String initiatingPartyName, InitiatingPartyIdentifier initiatingPartyIdentifier,
            PostalAddress address, long createdAt, long updatedAt) {
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("A debtor profile must have a non-blank id.");
        }
        this.id = id;
        this.name = name;
        this.debtorName = debtorName;
        this.iban = iban;
        this.bic = bic;
        this.initiatingPartyName = initiatingPartyName;
        this.initiatingPartyIdentifier = initiatingPartyIdentifier;
        // Copying here means the stored address is not the object the caller passed in.
        this.address = copyOrNull(address);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public DebtorProfile(String id, String name, String debtorName, String iban, String bic,
            String initiatingPartyName, String initiatingPartyId, PostalAddress address,
            long createdAt, long updatedAt) {
        // The plain id string is converted by ofId, and the result is passed to the main
        // constructor without further checks here.
        this(id, name, debtorName, iban, bic, initiatingPartyName,
                InitiatingPartyIdentifier.ofId(initiatingPartyId), address, createdAt, updatedAt);
    }

    /** A fresh profile with a generated id and identical creation/update timestamps. */
    public static DebtorProfile create(String name, String debtorName, String iban, String bic,
            String initiatingPartyName, InitiatingPartyIdentifier initiatingPartyIdentifier,
            PostalAddress address) {
        // The clock is read once, so a new profile always has createdAt equal to updatedAt.
        long now = System.currentTimeMillis();
        return new DebtorProfile(UUID.randomUUID().toString(), name, debtorName, iban, bic,
                initiatingPartyName, initiatingPartyIdentifier, address, now, now);
    }

    public static DebtorProfile create(String name, String debtorName, String iban, String bic,
            String initiatingPartyName, String initiatingPartyId, PostalAddress address) {
        return create(name, debtorName, iban, bic, initiatingPartyName,
                InitiatingPartyIdentifier.ofId(initiatingPartyId), address);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDebtorName() {
        return debtorName;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    public String getInitiatingPartyName() {
        return initiatingPartyName;
    }

    public InitiatingPartyIdentifier getInitiatingPartyIdentifier() {
        return initiatingPartyIdentifier;
    }

    public PostalAddress getAddress() {
        // Each call returns a fresh copy, or null when no address is stored, so changes to the
        // result cannot reach this profile.
        return copyOrNull(address);
    }

    /** The {@link DebtorInformations} of this profile with the given execution date. */
    public DebtorInformations toDebtorInformations(LocalDate requestedExecutionDate) {
        // The address goes through getAddress rather than the field, so the DebtorInformations
        // gets its own copy; the execution date comes only from the argument and is not stored.
        return DebtorInformations.of(debtorName, iban, bic, initiatingPartyName,
                initiatingPartyIdentifier, getAddress(), requestedExecutionDate);
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }

    private static PostalAddress copyOrNull(PostalAddress source) {
        // An address whose isEmpty is true becomes null, so an empty address and an absent one are
        // stored alike. Only street, building number, postcode, town and country are copied, so
        // any other PostalAddress field would be lost in the copy.
        if (source == null || source.isEmpty()) {
            return null;
        }
        // defensive copy; an empty address is kept as null
        return new PostalAddress(source.getStreet(), source.getBuildingNumber(),
                source.getPostcode(), source.getTown(), source.getCountry());
    }

    @Override
    public String toString() {
        return "DebtorProfile{id=" + id + ", name=" + name + "}";
    }
}
