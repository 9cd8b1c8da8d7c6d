package com.brirelio.pro.collections.imports;

import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.service.i18n.ServiceText;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A confirmed match between the expected columns and the file's columns.
 *
 * <p>The one rule specific to this importer: a mandate cannot be identified from
 * the amount alone. Either reference column must be mapped, otherwise there is
 * nothing to say which line an amount is about.
 */
public final class AmountImportMapping {

    /**
     * Field name of the problem raised when neither the mandate nor the customer
     * reference is mapped.
     */
    public static final String IDENTIFIER_FIELD = "identifier";

    /**
     * A field absent from this map is unmapped; isMapped and column both rely on that.
     */
    private final Map<AmountImportField, String> columns;

    public AmountImportMapping(Map<AmountImportField, String> columns) {
        // Normalised through ImportColumns first, then wrapped unmodifiable so getColumns cannot
        // be used to change the mapping.
        this.columns = Collections.unmodifiableMap(
                ImportColumns.normalize(AmountImportField.class, columns));
    }

    /** The mapping suggested from the file's headers. */
    public static AmountImportMapping suggest(List<String> headers) {
        return new AmountImportMapping(ImportColumns.suggest(AmountImportField.class, headers));
    }

    /** The file column chosen for {@code field}, or {@code null} when it is unmapped. */
    public String column(AmountImportField field) {
        return columns.get(field);
    }

    public boolean isMapped(AmountImportField field) {
        return columns.containsKey(field);
    }

    public Map<AmountImportField, String> getColumns() {
        return columns;
    }

    /**
     * What confirming this mapping would reject.
     *
     * <p>The two reference columns are alternatives rather than both required, so
     * leaving either one unmapped is fine and is not reported. Leaving both
     * unmapped is reported, since no row could then be matched to a line.
     */
    public List<CollectionIssue> problems(List<String> headers) {
        List<CollectionIssue> problems =
                ImportColumns.problems(AmountImportField.class, columns, headers);
        // Appended to the list the shared checks return, so that list must be modifiable. The
        // missing identifier is reported once, under IDENTIFIER_FIELD, and only when both
        // references are unmapped.
        if (!isMapped(AmountImportField.MANDATE_REFERENCE)
                && !isMapped(AmountImportField.CUSTOMER_REFERENCE)) {
            problems.add(new CollectionIssue(null, IDENTIFIER_FIELD,
                    ServiceText.t("collections.amountImport.chooseIdentifier")));
        }
        return problems;
    }
}
