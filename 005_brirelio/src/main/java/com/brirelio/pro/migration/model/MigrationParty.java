package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A party (name, postal address lines by element name, identification, country of residence, contact details).
 */
public final class MigrationParty {

    private final String name;
    private final List<MigrationNamedValue> postalAddress;
    private final MigrationPartyIdentification identification;
    private final String countryOfResidence;
    private final MigrationContactDetails contactDetails;

    private MigrationParty(Builder builder) {
        this.name = builder.name;
        this.postalAddress = builder.postalAddress == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.postalAddress));
        this.identification = builder.identification;
        this.countryOfResidence = builder.countryOfResidence;
        this.contactDetails = builder.contactDetails;
    }

    public String getName() {
        return name;
    }

    /** Never null and read-only. */
    public List<MigrationNamedValue> getPostalAddress() {
        return postalAddress;
    }

    public MigrationPartyIdentification getIdentification() {
        return identification;
    }

    public String getCountryOfResidence() {
        return countryOfResidence;
    }

    public MigrationContactDetails getContactDetails() {
        return contactDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String name;
        private List<MigrationNamedValue> postalAddress;
        private MigrationPartyIdentification identification;
        private String countryOfResidence;
        private MigrationContactDetails contactDetails;

        private Builder() {
        }

        public Builder name(String value) {
            this.name = value;
            return this;
        }

        public Builder postalAddress(List<MigrationNamedValue> value) {
            this.postalAddress = value;
            return this;
        }

        public Builder identification(MigrationPartyIdentification value) {
            this.identification = value;
            return this;
        }

        public Builder countryOfResidence(String value) {
            this.countryOfResidence = value;
            return this;
        }

        public Builder contactDetails(MigrationContactDetails value) {
            this.contactDetails = value;
            return this;
        }

        public MigrationParty build() {
            return new MigrationParty(this);
        }
    }
}
