package com.brirelio.pro.readiness;

import com.brirelio.service.i18n.ServiceText;

/**
 * The categories a party address occurrence can be classified into; see
 * {@code AddressReadinessClassifier}.
 */
public enum AddressReadinessCategory {

    /**
     * Structured fields are present with a town and a valid ISO 3166-1
     * alpha-2 country, and no non-blank address lines.
     */
    STRUCTURED,

    /**
     * Structured fields are complete, and one or two non-blank address lines
     * coexist with them.
     */
    HYBRID,

    /** Structured fields are present, but the town or a valid country is missing. */
    INCOMPLETE_STRUCTURED,

    /** Only non-blank address lines exist; no structured field has any content. */
    UNSTRUCTURED_ONLY,

    /**
     * Structured fields are complete, but three or more non-blank address
     * lines are present.
     */
    EXCESS_ADDRESS_LINES,

    /** No address data at all (no structured fields, no non-blank address lines). */
    NO_ADDRESS;

    /** Returns a localized human-readable label for this category. */
    public String getDisplayLabel() {
        // The default branch serves NO_ADDRESS; a new constant needs its own case or it gets that
        // label.
        switch (this) {
            case STRUCTURED:
                return ServiceText.t("readiness.category.structured");
            case HYBRID:
                return ServiceText.t("readiness.category.hybrid");
            case INCOMPLETE_STRUCTURED:
                return ServiceText.t("readiness.category.incompleteStructured");
            case UNSTRUCTURED_ONLY:
                return ServiceText.t("readiness.category.unstructuredOnly");
            case EXCESS_ADDRESS_LINES:
                return ServiceText.t("readiness.category.excessAddressLines");
            default:
                return ServiceText.t("readiness.category.noAddress");
        }
    }

    /**
     * Returns whether this category requires action, i.e. is neither
     * {@link #STRUCTURED} nor {@link #HYBRID}.
     */
    public boolean isRequiringAction() {
        // Any constant added later counts as requiring action unless excluded here, and this feeds
        // AddressReadinessAnalysis.getIssuesRequiringActionCount().
        return this != STRUCTURED && this != HYBRID;
    }
}
