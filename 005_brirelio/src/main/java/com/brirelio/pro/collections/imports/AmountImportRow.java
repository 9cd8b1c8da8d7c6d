package com.brirelio.pro.collections.imports;

import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One analysed line of an amounts file.
 */
public final class AmountImportRow {

    /**
     * Set once per row by the planner; a null kind means the row is still open to classification.
     */
    public enum Kind {
        /** The amount, or a given remittance, differs from the collection line. */
        UPDATE,
        /** Already recorded exactly as the file says it. */
        UNCHANGED,
        /** Identified in the file, but not among the included lines of the collection. */
        NOT_IN_COLLECTION,
        /** Nothing carries that identifier. */
        UNKNOWN,
        /** The identifier names more than one mandate, or does not match the named customer. */
        AMBIGUOUS,
        /** Names a mandate some other line of the same file also names. */
        DUPLICATE,
        /** No identifier, or the row has read errors. */
        INVALID;

        /**
         * INVALID shares the default branch so the switch always returns.
         */
        public String getLabel() {
            switch (this) {
                case UPDATE:
                    return ServiceText.t("collections.amountImport.kind.update");
                case UNCHANGED:
                    return ServiceText.t("collections.amountImport.kind.unchanged");
                case NOT_IN_COLLECTION:
                    return ServiceText.t("collections.amountImport.kind.notInCollection");
                case UNKNOWN:
                    return ServiceText.t("collections.amountImport.kind.unknown");
                case AMBIGUOUS:
                    return ServiceText.t("collections.amountImport.kind.ambiguous");
                case DUPLICATE:
                    return ServiceText.t("collections.amountImport.kind.duplicate");
                case INVALID:
                default:
                    return ServiceText.t("collections.amountImport.kind.invalid");
            }
        }
    }

    private final int rowNumber;
    private Kind kind;

    /**
     * Filled by the planner; the getters return unmodifiable views, not copies, so they follow
     * later additions.
     */
    final List<CollectionIssue> issues = new ArrayList<>();
    final List<String> notes = new ArrayList<>();
    final List<FieldChange> changes = new ArrayList<>();

    String identifier;
    String customerName;
    /**
     * Set only by a successful match. It is the key for duplicate grouping and for applying an
     * update.
     */
    String mandateId;
    /** Canonical, set once the amount has been read as a figure. */
    String amount;
    /** Only set when the file gives one; otherwise the line keeps its remittance. */
    String remittance;

    AmountImportRow(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    /**
     * The file's row number, which is what a selection of accepted rows is made of.
     */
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
     * Only rows of this kind may be accepted when the plan is applied.
     */
    public boolean isUpdate() {
        return kind == Kind.UPDATE;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCustomerName() {
        return customerName;
    }

    /** The matched mandate, or {@code null} when none was matched. */
    public String getMandateId() {
        return mandateId;
    }

    /** The amount as the file reported it, canonical. */
    public String getAmount() {
        return amount;
    }

    public List<CollectionIssue> getIssues() {
        return Collections.unmodifiableList(issues);
    }

    public List<String> getNotes() {
        return Collections.unmodifiableList(notes);
    }

    public List<FieldChange> getChanges() {
        return Collections.unmodifiableList(changes);
    }
}
