package com.brirelio.pro.payments.imports;

import com.brirelio.service.i18n.ServiceText;

/**
 * What importing a row will do.
 */
public enum ImportKind {

    NEW,

    /** The row will add a payment line to the batch. */
    ADD,

    /** A matching line already exists and its amount will change. */
    UPDATE,

    /** A matching line already exists with the listed amount. */
    UNCHANGED,

    /** The row cannot be imported at all. */
    INVALID,

    /** Blocked : an earlier row already holds this payment. */
    DUPLICATE,

    /** Blocked : the row matches more than one beneficiary or line. */
    AMBIGUOUS,

    /** Blocked : the row contradicts a saved beneficiary or an earlier
     * row. */
    CONFLICT;

    public String getLabel() {
        switch (this) {
            case INVALID:
                return ServiceText.t("payments.import.kind.invalid");
            case DUPLICATE:
                return ServiceText.t("payments.import.kind.duplicate");
            case AMBIGUOUS:
                return ServiceText.t("payments.import.kind.ambiguous");
            case CONFLICT:
                return ServiceText.t("payments.import.kind.conflict");
            case UNCHANGED:
                return ServiceText.t("payments.import.kind.unchanged");
            case UPDATE:
                return ServiceText.t("payments.import.kind.update");
            case ADD:
                return ServiceText.t("payments.import.kind.add");
            // Only NEW reaches this branch, since every other kind has its own case. A constant
            // added without a case would show NEW's label.
            default:
                return ServiceText.t("payments.import.kind.new");
        }
    }

    /** Whether the row refuses to be imported at all. */
    public boolean isBlocked() {
        // Exactly the four kinds documented as blocked. Left-out counts and
        // PaymentImportRow.isNewBeneficiary both depend on this set.
        return this == INVALID || this == DUPLICATE || this == AMBIGUOUS
            || this == CONFLICT;
    }
}
