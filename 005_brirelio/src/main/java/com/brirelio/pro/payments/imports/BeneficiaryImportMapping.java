/*
 * Holds the chosen field-to-column binding for a beneficiary import. It is built either from an
 * explicit map or by suggesting columns from the source headers, and both paths go through
 * ImportColumns. problems checks the binding against the headers and turns the shared
 * CollectionIssue results into PaymentIssue values.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.imports.ImportColumns;
import com.brirelio.pro.payments.PaymentIssue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Binds beneficiary fields to source columns. */
public final class BeneficiaryImportMapping {
    /**
     * Unmodifiable after normalising. A field with no entry is unmapped: column returns null for
     * it, and cell reading then yields null.
     */
    private final Map<BeneficiaryImportField, String> columns;

    public BeneficiaryImportMapping(Map<BeneficiaryImportField, String> columns) {
        this.columns = Collections.unmodifiableMap(
                ImportColumns.normalize(BeneficiaryImportField.class, columns));
    }

    public static BeneficiaryImportMapping suggest(List<String> headers) {
        return new BeneficiaryImportMapping(
                ImportColumns.suggest(BeneficiaryImportField.class, headers));
    }

    public String column(BeneficiaryImportField field) { return columns.get(field); }

    public boolean isMapped(BeneficiaryImportField field) { return columns.containsKey(field); }

    public Map<BeneficiaryImportField, String> getColumns() { return columns; }

    public List<PaymentIssue> problems(List<String> headers) {
        return issuesOf(ImportColumns.problems(BeneficiaryImportField.class, columns, headers));
    }

    /**
     * Each problem keeps its field and message, and the first PaymentIssue argument is left null.
     * The list keeps the order of the input problems, and an empty input gives an empty list.
     */
    static List<PaymentIssue> issuesOf(List<CollectionIssue> problems) {
        List<PaymentIssue> issues = new ArrayList<PaymentIssue>();
        for (CollectionIssue problem : problems) {
            issues.add(new PaymentIssue(null, problem.getField(), problem.getMessage()));
        }
        return issues;
    }
}
