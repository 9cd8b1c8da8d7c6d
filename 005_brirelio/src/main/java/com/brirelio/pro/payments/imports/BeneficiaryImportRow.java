/*
 * Holds one source row's preview, filled in by the planner and read by callers through getters.
 * The planner sets the package-private fields and the kind directly. BeneficiaryImportPlan reads
 * candidate and matchedId when applying, and it uses outcomeSignature to compare two previews.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.pro.payments.model.Beneficiary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The preview of one beneficiary-import row. */
public final class BeneficiaryImportRow {
    private final int rowNumber;
    private ImportKind kind;
    /**
     * The lists are mutable for the planner, while the getters return unmodifiable views, so
     * outside code can read but not change them.
     */
    final List<PaymentIssue> issues = new ArrayList<PaymentIssue>();
    final List<String> notes = new ArrayList<String>();
    final List<FieldChange> changes = new ArrayList<FieldChange>();
    String name;
    String reference;
    String iban;
    /**
     * candidate is set only after validation passes. matchedId is set only for a row that matched
     * a saved beneficiary and was not blocked as a duplicate.
     */
    Beneficiary candidate;
    String matchedId;
    boolean bankDetailsChanged;

    BeneficiaryImportRow(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() { return rowNumber; }

    public ImportKind getKind() { return kind; }

    void setKind(ImportKind kind) { this.kind = kind; }

    /** Whether this row's kind blocks it from being imported. */
    public boolean isBlocked() { return kind.isBlocked(); }

    public String getName() { return name; }

    public String getReference() { return reference; }

    public String getIban() { return iban; }

    /** Whether the update replaces bank details -- confirmed separately. */
    public boolean isBankDetailsChanged() { return bankDetailsChanged; }

    public List<PaymentIssue> getIssues() { return Collections.unmodifiableList(issues); }

    public List<String> getNotes() { return Collections.unmodifiableList(notes); }

    public List<FieldChange> getChanges() { return Collections.unmodifiableList(changes); }

    /**
     * Joins the row number, kind, matched id, bank flag, each change and each issue message with
     * "|". Notes, name, reference and IBAN are left out, so rows that differ only in those compare
     * equal. Changes appear through FieldChange's string form.
     */
    String outcomeSignature() {
        StringBuilder text = new StringBuilder()
                .append(rowNumber).append('|').append(kind).append('|')
                .append(matchedId).append('|').append(bankDetailsChanged);
        for (FieldChange change : changes) text.append('|').append(change);
        for (PaymentIssue issue : issues) text.append('|').append(issue.getMessage());
        return text.toString();
    }
}
