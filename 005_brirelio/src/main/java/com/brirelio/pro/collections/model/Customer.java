package com.brirelio.pro.collections.model;

/**
 * A customer record with no setters. Changes go through revised(), which returns a new instance.
 */
public final class Customer {

    private String id;
    private String creditorProfileId;
    private String name;
    private String externalId;
    private long createdAt;
    private long updatedAt;

    public Customer() {
    }

    public Customer(String id, String creditorProfileId, String name, String externalId, long now) {
        this.id = id;
        this.creditorProfileId = creditorProfileId;
        this.name = name;
        this.externalId = externalId;
        this.createdAt = now;
        this.updatedAt = now;
    }

    public Customer revised(String name, String externalId, long now) {
        Customer copy = new Customer(id, creditorProfileId, name, externalId, now);
        copy.createdAt = this.createdAt;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getCreditorProfileId() {
        return creditorProfileId;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
