package com.brirelio.pro.readiness;

import com.brirelio.service.i18n.ServiceText;

/**
 * The specific reasons behind an occurrence's classification. A record can
 * carry several reasons at once, e.g. both {@link #MISSING_TOWN} and
 * {@link #MISSING_COUNTRY}.
 */
public enum AddressReadinessReason {

    /** The town field was missing or blank. */
    MISSING_TOWN,

    /** The country field was missing or blank. */
    MISSING_COUNTRY,

    /**
     * The country field held a value that is not a valid ISO 3166-1 alpha-2
     * country code.
     */
    INVALID_COUNTRY,

    /** Only address lines had content; no structured field had any content. */
    UNSTRUCTURED_ONLY,

    /** Three or more non-blank address lines were present. */
    TOO_MANY_ADDRESS_LINES;

    /** Returns a localized human-readable label for this reason. */
    public String getDisplayLabel() {
        // The default branch serves TOO_MANY_ADDRESS_LINES. The classifier never sets
        // MISSING_COUNTRY together with INVALID_COUNTRY, though MISSING_TOWN can accompany either.
        switch (this) {
            case MISSING_TOWN:
                return ServiceText.t("readiness.reason.missingTown");
            case MISSING_COUNTRY:
                return ServiceText.t("readiness.reason.missingCountry");
            case INVALID_COUNTRY:
                return ServiceText.t("readiness.reason.invalidCountry");
            case UNSTRUCTURED_ONLY:
                return ServiceText.t("readiness.reason.unstructuredOnly");
            default:
                return ServiceText.t("readiness.reason.tooManyAddressLines");
        }
    }
}
