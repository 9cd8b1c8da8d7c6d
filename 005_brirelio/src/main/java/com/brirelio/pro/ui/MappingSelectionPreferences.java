/*
 * Stores, per payment kind, the id of the last selected mapping in Java user preferences under the
 * key "selectedMapping." plus the enum name. A null id is saved as an empty string, and reading an
 * empty or missing value returns null, so "none" and "never saved" look the same. A null kind is
 * ignored on save and returns null on read.
 */
package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.PaymentKind;

import java.util.prefs.Preferences;

/**
 * Remembers, locally and per kind, which saved mapping was last used so the sticky selection reopens
 * on it.
 */
public final class MappingSelectionPreferences {

    private static final String KEY_PREFIX = "selectedMapping.";

    private final Preferences prefs;

    public MappingSelectionPreferences() {
        this(Preferences.userNodeForPackage(MappingSelectionPreferences.class));
    }

    /**
     * Package-private so a different Preferences node can be supplied.
     */
    MappingSelectionPreferences(Preferences prefs) {
        this.prefs = prefs;
    }

    public void saveSelected(PaymentKind kind, String mappingId) {
        if (kind == null) {
            return;
        }
        // The id is trimmed before storing, so " m1 " is read back as "m1".
        prefs.put(key(kind), mappingId == null ? "" : mappingId.trim());
    }

    public String readSelected(PaymentKind kind) {
        if (kind == null) {
            return null;
        }
        String value = prefs.get(key(kind), "");
        return value.isEmpty() ? null : value;
    }

    private static String key(PaymentKind kind) {
        return KEY_PREFIX + kind.name();
    }
}
