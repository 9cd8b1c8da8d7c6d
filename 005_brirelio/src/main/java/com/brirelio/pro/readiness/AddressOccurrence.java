/*
 * Immutable record of one party's postal address as found in a payment message, together with its
 * role, source schema and the transaction it came from. Instances are made only through the nested
 * Builder: builder(role) fixes the role, chained setters fill the other fields in any order, and
 * build() passes the builder to the private constructor, which copies every field once. Role is
 * the only value checked; every other field may stay null. Address lines are copied into an
 * unmodifiable list at build time, so later changes to the list handed to the builder do not reach
 * the built object.
 */
package com.brirelio.pro.readiness;

import com.brirelio.pro.schema.SepaSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One party's address as found in an incoming payment message, as extracted
 * by {@link PainAddressExtractor}.
 */
public final class AddressOccurrence {

    /**
     * Not checked at build time, so this is null whenever the builder's sourceSchema setter was
     * never called.
     */
    private final SepaSchema sourceSchema;
    private final AddressPartyRole role;
    // Null when the party is not tied to a single transaction.
    private final Integer transactionIndex;
    private final String endToEndId;
    private final String partyName;
    private final String street;
    private final String buildingNumber;
    private final String postcode;
    private final String town;
    private final String country;
    // May include lines whose text is entirely blank.
    private final List<String> addressLines;

    /**
     * Private, so build() is the only way to create an instance.
     */
    private AddressOccurrence(Builder builder) {
        // The check sits here rather than in builder(role), so builder(null) succeeds and the
        // IllegalArgumentException only surfaces when build() is called.
        if (builder.role == null) {
            throw new IllegalArgumentException("role is required");
        }

        sourceSchema = builder.sourceSchema;
        role = builder.role;
        transactionIndex = builder.transactionIndex;
        endToEndId = builder.endToEndId;
        partyName = builder.partyName;
        street = builder.street;
        buildingNumber = builder.buildingNumber;
        postcode = builder.postcode;
        town = builder.town;
        country = builder.country;
        // A null list becomes an empty one, so getAddressLines never returns null; the classifier
        // counts lines by iterating this list without a null check.
        addressLines = builder.addressLines == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.addressLines));
    }

    public SepaSchema getSourceSchema() {
        return sourceSchema;
    }

    public AddressPartyRole getRole() {
        return role;
    }

    public Integer getTransactionIndex() {
        return transactionIndex;
    }

    public String getEndToEndId() {
        return endToEndId;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getStreet() {
        return street;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getTown() {
        return town;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The returned list is unmodifiable, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public List<String> getAddressLines() {
        return addressLines;
    }

    /** Starts a new builder for the given role. */
    public static Builder builder(AddressPartyRole role) {
        return new Builder(role);
    }

    /** Builder for {@link AddressOccurrence}. */
    public static final class Builder {

        /**
         * Final, so the role cannot change after builder(role) has been called.
         */
        private final AddressPartyRole role;
        private SepaSchema sourceSchema;
        private Integer transactionIndex;
        private String endToEndId;
        private String partyName;
        private String street;
        private String buildingNumber;
        private String postcode;
        private String town;
        private String country;
        private List<String> addressLines;

        private Builder(AddressPartyRole role) {
            this.role = role;
        }

        public Builder sourceSchema(SepaSchema value) {
            this.sourceSchema = value;
            return this;
        }

        public Builder transactionIndex(Integer value) {
            this.transactionIndex = value;
            return this;
        }

        public Builder endToEndId(String value) {
            this.endToEndId = value;
            return this;
        }

        public Builder partyName(String value) {
            this.partyName = value;
            return this;
        }

        public Builder street(String value) {
            this.street = value;
            return this;
        }

        public Builder buildingNumber(String value) {
            this.buildingNumber = value;
            return this;
        }

        public Builder postcode(String value) {
            this.postcode = value;
            return this;
        }

        public Builder town(String value) {
            this.town = value;
            return this;
        }

        public Builder country(String value) {
            this.country = value;
            return this;
        }

        /**
         * The list is held by reference until build(), so edits made to it before build() are
         * still captured, while edits after build() are not.
         */
        public Builder addressLines(List<String> values) {
            this.addressLines = values;
            return this;
        }

        /**
         * Can be called more than once; each call yields a new, independent object from the
         * builder's current values.
         */
        public AddressOccurrence build() {
            return new AddressOccurrence(this);
        }
    }
}
