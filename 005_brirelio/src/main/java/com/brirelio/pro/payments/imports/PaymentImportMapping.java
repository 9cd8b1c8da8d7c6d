package com.brirelio.pro.payments.imports;

import com.brirelio.pro.collections.imports.ImportColumns;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.service.i18n.ServiceText;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Which column feeds which payment field, for one import's spreadsheet. */
public final class PaymentImportMapping {

    /**
     * The issue field used when neither reference nor IBAN is mapped. It names no
     * PaymentImportField.
     */
    public static final String BENEFICIARY_FIELD = "beneficiary";

    private final Map<PaymentImportField, String> columns;

    public PaymentImportMapping(Map<PaymentImportField, String> columns) {
        // Kept read-only after ImportColumns.normalize, so getColumns hands it out as is.
        this.columns = Collections.unmodifiableMap(
            ImportColumns.normalize(PaymentImportField.class, columns));
    }

    /** A mapping guessed from the spreadsheet's headers. */
    public static PaymentImportMapping suggest(List<String> headers) {
        return new PaymentImportMapping(
            ImportColumns.suggest(PaymentImportField.class, headers));
    }

    public String column(PaymentImportField field) {
        return columns.get(field);
    }

    public boolean isMapped(PaymentImportField field) {
        return columns.containsKey(field);
    }

    public Map<PaymentImportField, String> getColumns() {
        return columns;
    }

    /** The blocking problems of this mapping against the sheet's headers,
     * including a missing column to identify the beneficiary. */
    public List<PaymentIssue> problems(List<String> headers) {
        // The list issuesOf returns must accept add, since the beneficiary check below appends to
        // it.
        List<PaymentIssue> problems = BeneficiaryImportMapping.issuesOf(
            ImportColumns.problems(PaymentImportField.class, columns, headers));
        // Either identifier is enough. The name alone never is, because the planner matches
        // beneficiaries by reference and IBAN only.
        if (!isMapped(PaymentImportField.BENEFICIARY_REFERENCE)
                && !isMapped(PaymentImportField.IBAN)) {
            problems.add(new PaymentIssue(null, BENEFICIARY_FIELD,
                ServiceText.t("payments.paymentImport.chooseBeneficiaryColumn")));
        }
        return problems;
    }
}
