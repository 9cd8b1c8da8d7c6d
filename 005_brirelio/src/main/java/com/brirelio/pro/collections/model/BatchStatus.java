package com.brirelio.pro.collections.model;

import com.brirelio.service.i18n.ServiceText;

/** Where a collection stands: a draft that can still change, or exported history. */
public enum BatchStatus {

    DRAFT,
    EXPORTED;

    public String getLabel() {
        return this == DRAFT ? ServiceText.t("collections.batchStatus.draft")
                : ServiceText.t("collections.batchStatus.exported");
    }
}
