/*
 * Lists the three mandate states, each giving a translated label looked up by key.
 */
package com.brirelio.pro.collections.model;

import com.brirelio.service.i18n.ServiceText;

public enum MandateStatus {

    ACTIVE,
    PAUSED,
    INACTIVE;

    public String getLabel() {
        switch (this) {
            case ACTIVE:
                return ServiceText.t("collections.mandateStatus.active");
            case PAUSED:
                return ServiceText.t("collections.mandateStatus.paused");
            // Reached only by INACTIVE among the current constants.
            default:
                return ServiceText.t("collections.mandateStatus.inactive");
        }
    }
}
