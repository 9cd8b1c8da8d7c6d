/*
 * Carries one row of the clients file through planning. The planner fills the package-private
 * fields and sets the kind, and callers read them through public getters, whose lists are
 * unmodifiable views. A null kind means the row is still unclassified while planning runs.
 * isBlocked gathers the three refusal kinds, and outcomeSignature flattens everything that decides
 * the row's outcome into one string.
 */
package com.brirelio.pro.collections.imports;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.MandateRules;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A validated row of the clients file and what applying it would do.
 */
public final class CustomerImportRow {
    /**
     * The planner sets each row's kind at most once, and the first kind set stays.
     */
    public enum Kind {
        /** A mandate to create. */
        NEW,
        /** An existing mandate whose details change. */
        UPDATE,
        /** An existing mandate already like the file describes it. */
        UNCHANGED,
        /** The row fails validation. */
        INVALID,
        /** Two rows of the same file designate the same mandate. */
        DUPLICATE,
        /** The customer the row belongs to cannot be decided from the file. */
        AMBIGUOUS;

        public String getLabel() {
            switch (this) {
                case NEW: return ServiceText.t("collections.customerImport.kind.new");
                case UPDATE: return ServiceText.t("collections.customerImport.kind.update");
                case UNCHANGED: return ServiceText.t("collections.customerImport.kind.unchanged");
                case INVALID: return ServiceText.t("collections.customerImport.kind.invalid");
                case DUPLICATE: return ServiceText.t("collections.customerImport.kind.duplicate");
                // The default branch serves AMBIGUOUS.
                default: return ServiceText.t("collections.customerImport.kind.ambiguous");
            }
        }
    }

    private final int rowNumber;
    private Kind kind;
    /**
     * Issues are added in order: parser issues, then validation issues, then block messages.
     */
    final List<CollectionIssue> issues = new ArrayList<>();
    final List<String> notes = new ArrayList<>();
    final List<FieldChange> changes = new ArrayList<>();
    /**
     * Copied from the normalised values for display.
     */
    String customerName;
    String reference;
    String iban;
    MandateRules.Values values;
    DirectDebitScheme scheme;
    MandateStatus status;
    /**
     * Null for a row that creates a mandate.
     */
    String matchedMandateId;
    String customerId;
    /**
     * Either "reference:<client reference>" or "row:<number>", and null when the row acts on an
     * existing customer.
     */
    String newCustomerKey;

    CustomerImportRow(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public Kind getKind() {
        return kind;
    }

    void setKind(Kind kind) {
        this.kind = kind;
    }

    /**
     * NEW, UPDATE, UNCHANGED and a still-null kind are not blocked.
     */
    public boolean isBlocked() {
        return kind == Kind.INVALID || kind == Kind.DUPLICATE || kind == Kind.AMBIGUOUS;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getReference() {
        return reference;
    }

    public String getIban() {
        return iban;
    }

    /**
     * The view is read-only for callers but still reflects entries the planner adds later.
     */
    public List<CollectionIssue> getIssues() {
        return Collections.unmodifiableList(issues);
    }

    public List<String> getNotes() {
        return Collections.unmodifiableList(notes);
    }

    public List<FieldChange> getChanges() {
        return Collections.unmodifiableList(changes);
    }

    /**
     * Joins the fields with '|', followed by each change's string and each issue's message; a new
     * row 4 with no changes or issues gives "4|NEW|null|null|row:4".
     */
    String outcomeSignature() {
        StringBuilder text = new StringBuilder()
                .append(rowNumber).append('|').append(kind).append('|').append(matchedMandateId)
                .append('|').append(customerId).append('|').append(newCustomerKey);
        for (FieldChange change : changes) {
            text.append('|').append(change);
        }
        for (CollectionIssue issue : issues) {
            text.append('|').append(issue.getMessage());
        }
        return text.toString();
    }
}
