package com.brirelio.pro.diagnostics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable result of a validation run: the diagnostics, the transaction count and the formatted total amount.
 */
public final class ValidationReportData {

    private final List<Diagnostic> diagnostics;
    /**
     * Null when the file could not be parsed.
     */
    private final Integer transactionCount;
    /** Preformatted total amount; {@code null} when unavailable. */
    private final String totalAmount;

    public ValidationReportData(List<Diagnostic> diagnostics, Integer transactionCount, String totalAmount) {
        // The list is copied, so later changes to the caller's list do not show here. A null list
        // becomes an empty report.
        List<Diagnostic> copy = new ArrayList<>(diagnostics == null ? Collections.emptyList() : diagnostics);
        this.diagnostics = Collections.unmodifiableList(copy);
        this.transactionCount = transactionCount;
        this.totalAmount = totalAmount;
    }

    public List<Diagnostic> getDiagnostics() {
        return diagnostics;
    }

    public Integer getTransactionCount() {
        return transactionCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * The count is recomputed by scanning the diagnostics on each call.
     */
    public int getErrorCount() {
        return count(Severity.ERROR);
    }

    public int getWarningCount() {
        return count(Severity.WARNING);
    }

    /** {@link ReportStatus#FAILED} when any error exists; else warnings-only => passed-with-warnings; else passed. */
    public ReportStatus getStatus() {
        // One error outranks any number of warnings.
        if (getErrorCount() > 0) {
            return ReportStatus.FAILED;
        }
        if (getWarningCount() > 0) {
            return ReportStatus.PASSED_WITH_WARNINGS;
        }
        return ReportStatus.PASSED;
    }

    private int count(Severity severity) {
        int n = 0;
        for (Diagnostic d : diagnostics) {
            if (d.getSeverity() == severity) {
                n++;
            }
        }
        return n;
    }
}
