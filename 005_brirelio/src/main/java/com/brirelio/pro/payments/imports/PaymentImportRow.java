package com.brirelio.pro.payments.imports;

import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.pro.payments.model.Beneficiary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The planned outcome of one spreadsheet row. */
public final class PaymentImportRow {

    private final int rowNumber;
    /**
     * Every planner path sets the kind before returning the row. isBlocked dereferences it.
     */
    private ImportKind kind;

    // Blocking problems, or the problems a new beneficiary would
    // introduce : empty when the row will be imported.
    final List<PaymentIssue> issues = new ArrayList<PaymentIssue>();

    // Non-blocking facts worth showing (name replaced by the saved one,
    // payment added next to others).
    final List<String> notes = new ArrayList<String>();

    // The amount change an update would make.
    final List<FieldChange> changes = new ArrayList<FieldChange>();

    // Cells as read, kept for the report and to build what applying the
    // plan writes.
    String beneficiaryName;
    String reference;
    String iban;
    String amount;
    String remittance;
    // The saved beneficiary the row refers to ...
    String beneficiaryId;
    // ... the line it updates, when the remittance already exists.
    String lineId;
    // A beneficiary the import would create, and the key under which the
    // planner groups the rows it would share it with.
    Beneficiary newBeneficiary;
    String newBeneficiaryKey;

    PaymentImportRow(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public ImportKind getKind() {
        return kind;
    }

    void setKind(ImportKind kind) {
        this.kind = kind;
    }

    public boolean isBlocked() {
        return kind.isBlocked();
    }

    /** The beneficiary name shown for the row : the saved or proposed
     * beneficiary's when known, otherwise as read from the spreadsheet. */
    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getReference() {
        return reference;
    }

    /** The IBAN as read from the spreadsheet. */
    public String getIban() {
        return iban;
    }

    /** The amount as read from the spreadsheet, in canonical form when it
     * parsed. */
    public String getAmount() {
        return amount;
    }

    public String getRemittance() {
        return remittance;
    }

    /** Whether importing this row creates a beneficiary record. Only true
     * while the row is not blocked : a blocked row is left out whatever
     * the creation option says. */
    public boolean isNewBeneficiary() {
        return newBeneficiary != null && !isBlocked();
    }

    public List<PaymentIssue> getIssues() {
        // Read-only views over the live lists, which the planner in this package still appends to.
        return Collections.unmodifiableList(issues);
    }

    public List<String> getNotes() {
        return Collections.unmodifiableList(notes);
    }

    public List<FieldChange> getChanges() {
        return Collections.unmodifiableList(changes);
    }

    /** Identity of the row as the report displays it : the rendered issue
     * messages are part of it, since they carry the saved values. */
    String outcomeSignature() {
        // Fields are joined with '|', and null fields print as "null". Notes are left out, so rows
        // differing only in notes compare equal. Each change is appended through its toString.
        StringBuilder text = new StringBuilder()
            .append(rowNumber).append('|').append(kind).append('|')
            .append(beneficiaryId).append('|').append(lineId).append('|')
            .append(newBeneficiaryKey).append('|').append(amount);
        for (FieldChange change : changes) {
            text.append('|').append(change);
        }
        for (PaymentIssue issue : issues) {
            text.append('|').append(issue.getMessage());
        }
        return text.toString();
    }
}
