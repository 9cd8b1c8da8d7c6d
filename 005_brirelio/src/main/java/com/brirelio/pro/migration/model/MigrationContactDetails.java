package com.brirelio.pro.migration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Contact details of a party: each child element by name, in document order. */
public final class MigrationContactDetails {

    private final List<MigrationNamedValue> entries;

    public MigrationContactDetails(List<MigrationNamedValue> entries) {
        this.entries = entries == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /** Never null and read-only. */
    public List<MigrationNamedValue> getEntries() {
        return entries;
    }
}
