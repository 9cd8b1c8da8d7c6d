package com.brirelio.pro.payments.model;

import com.brirelio.service.i18n.ServiceText;

/** Where a payment batch stands: a draft that can still change, or exported history. */
public enum PaymentBatchStatus {

    DRAFT,
    EXPORTED;

    public String getLabel() {
        return this == DRAFT ? ServiceText.t("payments.batchStatus.draft")
                : ServiceText.t("payments.batchStatus.exported");
    }
}
