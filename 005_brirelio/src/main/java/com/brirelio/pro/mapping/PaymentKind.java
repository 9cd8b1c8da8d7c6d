package com.brirelio.pro.mapping;

import com.brirelio.service.i18n.ServiceText;

/**
 * The SEPA payment kind an import definition targets.
 *
 * <p>The enum name is the stored identity; {@link #getDisplayLabel()} is only
 * the presentation, so renaming the presentation requires no migration of the
 * stored format.</p>
 */
public enum PaymentKind {

    /** SEPA credit transfer. */
    CREDIT_TRANSFER,
    /** SEPA direct debit. */
    DIRECT_DEBIT;

    /** The present label, in the application language. */
    public String getDisplayLabel() {
        // The enum name, not this label, is what the store writes.
        switch (this) {
            case CREDIT_TRANSFER:
                return ServiceText.t("mapping.paymentKind.creditTransfer");
            case DIRECT_DEBIT:
            // Any constant without its own case falls through to the direct-debit label.
            default:
                return ServiceText.t("mapping.paymentKind.directDebit");
        }
    }
}
