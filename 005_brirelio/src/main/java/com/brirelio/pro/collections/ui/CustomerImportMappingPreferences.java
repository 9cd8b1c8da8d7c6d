package com.brirelio.pro.collections.ui;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.imports.CustomerImportField;
import com.brirelio.pro.collections.imports.CustomerImportMapping;

import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Remembers the columns and default scheme chosen for customer imports, so
 * they are offered again next time.
 *
 * <p>Only the {@link ImportColumnPreferences preference plumbing} is shared with
 * other imports; these are their own keys.
 */
final class CustomerImportMappingPreferences {

    private static final String KEY_PREFIX = "collections.import.column.";
    private static final String KEY_SCHEME = "collections.import.defaultScheme";

    private final Preferences prefs;

    CustomerImportMappingPreferences(Preferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The mapping to start from: the remembered columns combined with what the
     * headers suggest, and the remembered default scheme or CORE.
     */
    CustomerImportMapping initialMapping(List<String> headers) {
        // Remembered columns are combined with those the headers suggest.
        Map<CustomerImportField, String> columns = ImportColumnPreferences.initialColumns(
                prefs, KEY_PREFIX, CustomerImportField.class, headers,
                CustomerImportMapping.suggest(headers).getColumns());
        DirectDebitScheme scheme = DirectDebitScheme.CORE;
        String rememberedScheme = prefs.get(KEY_SCHEME, null);
        // Only an exact enum name is accepted; an absent or unknown stored value keeps CORE.
        for (DirectDebitScheme candidate : DirectDebitScheme.values()) {
            if (candidate.name().equals(rememberedScheme)) scheme = candidate;
        }
        return new CustomerImportMapping(columns, scheme);
    }

    void remember(CustomerImportMapping mapping) {
        ImportColumnPreferences.remember(prefs, KEY_PREFIX, CustomerImportField.class, mapping.getColumns());
        // A mapping without a default scheme leaves the stored one untouched.
        if (mapping.getDefaultScheme() != null) {
            prefs.put(KEY_SCHEME, mapping.getDefaultScheme().name());
        }
    }
}
