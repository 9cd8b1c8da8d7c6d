package com.brirelio.pro.migration.run;

/**
 * Intent-level presentation state for the migration flow. The severity ({@link MigrationSeverity})
 * is derived per state; this type separates "completed" from "completed with notes" and
 * "completed with review items", and maps every failure/blocked outcome to a state. The localised
 * copy for each state lives in the bundles under {@code migration.outcome.*}.
 */
public enum MigrationPresentationState {

    /** A conversion completed with no operator-visible notes or review items. */
    COMPLETED,

    /** A conversion completed and produced operator-visible notes, but no review items. */
    COMPLETED_WITH_NOTES,

    /** A conversion completed but left items for review. */
    COMPLETED_WITH_REVIEW_ITEMS,

    /** The conversion was blocked. */
    BLOCKED,

    /** Nothing to do: the file is already current. */
    ALREADY_CURRENT,

    /** The pain version is not supported. */
    UNSUPPORTED_PAIN_VERSION,

    /** The file is not a recognised SEPA pain file. */
    NOT_SEPA_PAIN,

    /** The opened file is invalid. */
    SOURCE_INVALID,

    /** The file is malformed. */
    MALFORMED,

    /** The file could not be read. */
    UNREADABLE,

    /** Generating the target failed. */
    TARGET_GENERATION_FAILED,

    /** The generated target did not pass schema validation. */
    TARGET_SCHEMA_INVALID,

    /** The output could not be written. */
    OUTPUT_FAILED,

    /** An unexpected internal failure. */
    INTERNAL_ERROR;

    /** Returns true for any completed conversion (clean or with notes/review items). */
    public boolean isSuccess() {
        // These three states are exactly the ones for which MigrationOutcomeText.body returns
        // text.
        return this == COMPLETED || this == COMPLETED_WITH_NOTES || this == COMPLETED_WITH_REVIEW_ITEMS;
    }

    /** Returns true only when the run needs operator review (completed with review items). */
    public boolean isAttention() {
        // COMPLETED_WITH_NOTES counts as success but not as attention, and its severity is
        // SUCCESS.
        return this == COMPLETED_WITH_REVIEW_ITEMS;
    }

    /**
     * Returns the presentation severity for this state.
     *
     * @return the non-null severity.
     */
    public MigrationSeverity severity() {
        // ATTENTION also covers three input rejections, so severity ATTENTION does not imply
        // isAttention(). The default branch makes any state added without a case CRITICAL.
        switch (this) {
            case COMPLETED:
            case COMPLETED_WITH_NOTES:
                return MigrationSeverity.SUCCESS;
            case COMPLETED_WITH_REVIEW_ITEMS:
            case UNSUPPORTED_PAIN_VERSION:
            case NOT_SEPA_PAIN:
            case SOURCE_INVALID:
                return MigrationSeverity.ATTENTION;
            case ALREADY_CURRENT:
                return MigrationSeverity.NEUTRAL;
            case BLOCKED:
            case MALFORMED:
            case UNREADABLE:
            case TARGET_GENERATION_FAILED:
            case TARGET_SCHEMA_INVALID:
            case OUTPUT_FAILED:
            case INTERNAL_ERROR:
                return MigrationSeverity.CRITICAL;
            default:
                return MigrationSeverity.CRITICAL;
        }
    }
}
