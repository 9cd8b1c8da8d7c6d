package com.brirelio.pro.readiness;

import com.brirelio.service.i18n.ServiceText;

/**
 * The migration significance the service attaches to a report.
 */
public enum MigrationSignificance {

    /** No migration review is recommended for this file's schema. */
    NONE,

    /** A migration review is recommended for this file's schema. */
    REVIEW_RECOMMENDED;

    /** Returns a localized human-readable label for this migration significance. */
    public String getDisplayLabel() {
        switch (this) {
            case NONE:
                return ServiceText.t("readiness.migration.none");
            // The default branch serves REVIEW_RECOMMENDED; any new constant would get that label
            // until it has its own case.
            default:
                return ServiceText.t("readiness.migration.reviewRecommended");
        }
    }
}
