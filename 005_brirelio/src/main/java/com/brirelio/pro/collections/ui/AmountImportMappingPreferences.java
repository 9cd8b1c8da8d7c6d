/*
 * Saves the amount-import column choices in a Preferences node under keys sharing KEY_PREFIX and
 * restores them, delegating the storage to ImportColumnPreferences.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.imports.AmountImportField;
import com.brirelio.pro.collections.imports.AmountImportMapping;

import java.util.List;
import java.util.prefs.Preferences;

/** Remembers the column choices the user validated for the amount import. */
final class AmountImportMappingPreferences {

    private static final String KEY_PREFIX = "collections.amountImport.column.";

    private final Preferences prefs;

    AmountImportMappingPreferences(Preferences prefs) {
        this.prefs = prefs;
    }

    AmountImportMapping initialMapping(List<String> headers) {
        // The suggested mapping from the headers is passed as the fallback for fields without a
        // usable remembered column.
        return new AmountImportMapping(ImportColumnPreferences.initialColumns(prefs, KEY_PREFIX,
                AmountImportField.class, headers, AmountImportMapping.suggest(headers).getColumns()));
    }

    void remember(AmountImportMapping mapping) {
        ImportColumnPreferences.remember(prefs, KEY_PREFIX, AmountImportField.class, mapping.getColumns());
    }
}
