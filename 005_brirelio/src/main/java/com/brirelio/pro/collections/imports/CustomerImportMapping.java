package com.brirelio.pro.collections.imports;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.service.i18n.ServiceText;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Which file column feeds which customer / mandate field.
 * The direct-debit scheme may also come from a single form default
 * instead of a column; {@link #getDefaultScheme()} carries it.
 */
public final class CustomerImportMapping {

    /**
     * Issue field tag of the single default-scheme choice.
     */
    public static final String DEFAULT_SCHEME_FIELD = "defaultScheme";

    private final Map<CustomerImportField, String> columns;

    private final DirectDebitScheme defaultScheme;

    /**
     * @param columns field -> file column
     * @param defaultScheme the applied scheme — or {@code null}
     */
    public CustomerImportMapping(
            final Map<CustomerImportField, String> columns,
            final DirectDebitScheme defaultScheme) {
        // Normalized through the shared helper before being frozen. getColumns hands out this same
        // map, so callers can read it but never change the mapping.
        this.columns = Collections.unmodifiableMap(
                ImportColumns.normalize(CustomerImportField.class,
                        columns));
        this.defaultScheme = defaultScheme;
    }

    /**
     * The obvious first mapping: columns by name recognition, CORE as
     * the default scheme.
     *
     * @param headers the file's headers
     * @return the suggestion
     */
    public static CustomerImportMapping suggest(final List<String> headers) {
        // CORE is always set as the default, so a fresh suggestion never reports the
        // missing-scheme problem, even when no scheme column is recognised.
        return new CustomerImportMapping(
                ImportColumns.suggest(CustomerImportField.class,
                        headers),
                DirectDebitScheme.CORE);
    }

    /**
     * The column a field maps to.
     *
     * @param field the field
     * @return the header, or {@code null}
     */
    public String column(final CustomerImportField field) {
        return columns.get(field);
    }

    /**
     * Whether a field maps to a column.
     *
     * @param field the field
     * @return true if mapped
     */
    public boolean isMapped(final CustomerImportField field) {
        return columns.containsKey(field);
    }

    /**
     * The field -> header map.
     *
     * @return the map, unmodifiable
     */
    public Map<CustomerImportField, String> getColumns() {
        return columns;
    }

    /**
     * The applied default scheme.
     *
     * @return the scheme, or {@code null}
     */
    public DirectDebitScheme getDefaultScheme() {
        return defaultScheme;
    }

    /**
     * Everything blocking the preview: required fields unmapped, file
     * column gone, scheme resolved by neither column nor default.
     *
     * @param headers the file's headers
     * @return the problems, empty when the mapping is usable
     */
    public List<CollectionIssue> problems(final List<String> headers) {
        // The helper's list must be mutable, because the scheme check below appends to it.
        final List<CollectionIssue> problems = ImportColumns.problems(
                CustomerImportField.class, columns, headers);
        // The scheme counts as resolved when either the SCHEME column is mapped or a default is
        // set. Only when both are absent is the default-scheme choice flagged.
        if (!isMapped(CustomerImportField.SCHEME)
                && defaultScheme == null) {
            // Tagged with DEFAULT_SCHEME_FIELD rather than a column field, because the fix is
            // choosing a default, not mapping a column.
            problems.add(new CollectionIssue(null,
                    DEFAULT_SCHEME_FIELD,
                    ServiceText.t(
                            "collections.customerImport.chooseScheme")));
        }
        return problems;
    }
}
