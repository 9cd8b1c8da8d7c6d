package com.brirelio.pro.payments.model;

import com.brirelio.model.PostalAddress;

/**
 * A beneficiary record with no setters. Changes go through revised(), which returns a new instance.
 */
public final class Beneficiary {

    private String id;
    private String name;
    private String iban;
    private String bic;
    private String reference;
    private PostalAddress address;
    private String defaultAmount;
    private String defaultRemittance;
    private long createdAt;
    private long updatedAt;

    public Beneficiary() {
    }

    public Beneficiary(String id, String name, String iban, String bic, String reference,
                       PostalAddress address, String defaultAmount, String defaultRemittance, long now) {
        this.id = id;
        this.name = name;
        this.iban = iban;
        this.bic = bic;
        this.reference = reference;
        this.address = address;
        this.defaultAmount = defaultAmount;
        this.defaultRemittance = defaultRemittance;
        this.createdAt = now;
        this.updatedAt = now;
    }

    public Beneficiary revised(String name, String iban, String bic, String reference,
                               PostalAddress address, String defaultAmount, String defaultRemittance,
                               long now) {
        Beneficiary copy = new Beneficiary(id, name, iban, bic, reference, address, defaultAmount,
                defaultRemittance, now);
        copy.createdAt = this.createdAt;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    public String getReference() {
        return reference;
    }

    public PostalAddress getAddress() {
        return address;
    }

    public String getDefaultAmount() {
        return defaultAmount;
    }

    public String getDefaultRemittance() {
        return defaultRemittance;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
