package com.brirelio.pro.migration.run;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.UiLanguage;
import com.brirelio.service.i18n.ServiceText;

/**
 * Maps a closed {@link MigrationRunResult.Outcome} or {@link MigrationPresentationState} to the
 * human-readable text shown to the operator.
 */
public final class MigrationOutcomeText {

    private MigrationOutcomeText() {
    }

    /**
     * Returns the operator-facing headline for the supplied outcome.
     *
     * @param outcome the closed processing-outcome discriminator (never null).
     * @return the localised headline.
     */
    public static String headline(MigrationRunResult.Outcome outcome) {
        // A null outcome throws NullPointerException at this switch. Any outcome without its own
        // case falls through to the internal-error headline.
        switch (outcome) {
            case CONVERTED:
                // CONVERTED uses the same key as COMPLETED, and CONVERTED_WITH_WARNINGS uses the
                // review-items key. This keeps the headline the same as the state-based overload.
                return ServiceText.t("migration.outcome.completed");
            case CONVERTED_WITH_WARNINGS:
                return ServiceText.t("migration.outcome.completedWithReviewItems");
            case CONVERSION_BLOCKED:
                return ServiceText.t("migration.outcome.blocked");
            case ALREADY_CURRENT:
                return ServiceText.t("migration.outcome.alreadyCurrent");
            case UNSUPPORTED_PAIN_VERSION:
                return ServiceText.t("migration.outcome.unsupportedPainVersion");
            case NOT_SEPA_PAIN:
                return ServiceText.t("migration.outcome.notSepaPain");
            case SOURCE_INVALID:
                return ServiceText.t("migration.outcome.sourceInvalid");
            case MALFORMED:
                return ServiceText.t("migration.outcome.malformed");
            case UNREADABLE:
                return ServiceText.t("migration.outcome.unreadable");
            case TARGET_GENERATION_FAILED:
                return ServiceText.t("migration.outcome.targetGenerationFailed");
            case TARGET_SCHEMA_INVALID:
                return ServiceText.t("migration.outcome.targetSchemaInvalid");
            case OUTPUT_FAILED:
                return ServiceText.t("migration.outcome.outputFailed");
            default:
                return ServiceText.t("migration.outcome.internalError");
        }
    }

    /**
     * Returns the state-aware operator-facing headline in the current UI language.
     *
     * @param state
     *            the presentation/result state (never null).
     * @return the localised headline.
     */
    public static String headline(MigrationPresentationState state) {
        // The language is read at call time, so the headline follows whatever UI language is
        // current then.
        return headline(state, I18n.language());
    }

    /**
     * Locale-explicit headline, selected via {@link ServiceText#in(UiLanguage)}.
     *
     * @param state
     *            the presentation/result state (never null).
     * @param language
     *            the language to label with.
     * @return the localised headline.
     */
    public static String headline(MigrationPresentationState state, UiLanguage language) {
        // COMPLETED and COMPLETED_WITH_NOTES get the same headline, and only body() tells them
        // apart. INTERNAL_ERROR and any state without its own case share the internal-error text.
        switch (state) {
            case COMPLETED:
            case COMPLETED_WITH_NOTES:
                // Only this overload names the language explicitly. headline(Outcome), body, the
                // tile texts and notesLine use ServiceText.t instead.
                return ServiceText.in(language).t("migration.outcome.completed");
            case COMPLETED_WITH_REVIEW_ITEMS:
                return ServiceText.in(language).t("migration.outcome.completedWithReviewItems");
            case BLOCKED:
                return ServiceText.in(language).t("migration.outcome.blocked");
            case ALREADY_CURRENT:
                return ServiceText.in(language).t("migration.outcome.alreadyCurrent");
            case UNSUPPORTED_PAIN_VERSION:
                return ServiceText.in(language).t("migration.outcome.unsupportedPainVersion");
            case NOT_SEPA_PAIN:
                return ServiceText.in(language).t("migration.outcome.notSepaPain");
            case SOURCE_INVALID:
                return ServiceText.in(language).t("migration.outcome.sourceInvalid");
            case MALFORMED:
                return ServiceText.in(language).t("migration.outcome.malformed");
            case UNREADABLE:
                return ServiceText.in(language).t("migration.outcome.unreadable");
            case TARGET_GENERATION_FAILED:
                return ServiceText.in(language).t("migration.outcome.targetGenerationFailed");
            case TARGET_SCHEMA_INVALID:
                return ServiceText.in(language).t("migration.outcome.targetSchemaInvalid");
            case OUTPUT_FAILED:
                return ServiceText.in(language).t("migration.outcome.outputFailed");
            case INTERNAL_ERROR:
            default:
                return ServiceText.in(language).t("migration.outcome.internalError");
        }
    }

    /**
     * Returns the body paragraph for the dialog when the file was completed.
     *
     * @param state
     *            the presentation/result state.
     * @return the localised body, or {@code null} when this state is not a completed state.
     */
    public static String body(MigrationPresentationState state) {
        // Returns null for every state where isSuccess() is false, so callers must handle null. A
        // null state throws NullPointerException at this switch.
        switch (state) {
            case COMPLETED:
                return ServiceText.t("migration.outcome.body.completed");
            case COMPLETED_WITH_NOTES:
                return ServiceText.t("migration.outcome.body.completedWithNotes");
            case COMPLETED_WITH_REVIEW_ITEMS:
                return ServiceText.t("migration.outcome.body.completedWithReviewItems");
            default:
                return null;
        }
    }

    /**
     * Returns the migration-tile status primary; the same text for every state.
     *
     * @param state
     *            the presentation/result state.
     * @return the localised primary (never null).
     */
    public static String migrationTileStatus(MigrationPresentationState state) {
        return ServiceText.t("migration.outcome.tileStatus");
    }

    /**
     * Returns the migration-tile status detail; the same text for every state.
     *
     * @param state
     *            the presentation/result state.
     * @return the localised detail (never null).
     */
    public static String migrationTileDetail(MigrationPresentationState state) {
        return ServiceText.t("migration.outcome.tileDetail");
    }

    /** Returns the pluralised line stating how many notes the run produced. */
    public static String notesLine(int noteCount) {
        // noteCount is passed twice: once as the count, and once as text for the message argument.
        // Zero and negative values are passed on unchecked.
        return ServiceText.count("migration.outcome.notesLine", noteCount, String.valueOf(noteCount));
    }
}
