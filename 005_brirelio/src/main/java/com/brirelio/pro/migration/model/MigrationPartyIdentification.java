package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A party identification: organisation or private person, its identifier entries and birth details.
 */
public final class MigrationPartyIdentification {

    /** Which identification arm the source used. */
    public enum Kind {
        ORGANISATION,
        PERSON
    }

    private final Kind kind;
    private final List<MigrationIdEntry> entries;
    private final MigrationDateAndPlaceOfBirth dateAndPlaceOfBirth;

    private MigrationPartyIdentification(Builder builder) {
        this.kind = builder.kind;
        this.entries = builder.entries == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.entries));
        this.dateAndPlaceOfBirth = builder.dateAndPlaceOfBirth;
    }

    public Kind getKind() {
        return kind;
    }

    /** Never null and read-only. */
    public List<MigrationIdEntry> getEntries() {
        return entries;
    }

    public MigrationDateAndPlaceOfBirth getDateAndPlaceOfBirth() {
        return dateAndPlaceOfBirth;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private Kind kind;
        private List<MigrationIdEntry> entries;
        private MigrationDateAndPlaceOfBirth dateAndPlaceOfBirth;

        private Builder() {
        }

        public Builder kind(Kind value) {
            this.kind = value;
            return this;
        }

        public Builder entries(List<MigrationIdEntry> value) {
            this.entries = value;
            return this;
        }

        public Builder dateAndPlaceOfBirth(MigrationDateAndPlaceOfBirth value) {
            this.dateAndPlaceOfBirth = value;
            return this;
        }

        public MigrationPartyIdentification build() {
            return new MigrationPartyIdentification(this);
        }
    }
}
