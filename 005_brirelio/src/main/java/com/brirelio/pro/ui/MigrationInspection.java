package com.brirelio.pro.ui;

/**
 * Light, non-mutating result of inspecting a possible legacy SEPA XML without migrating it. Used to
 * show an informative pre-check before any destination file is chosen.
 */
public final class MigrationInspection {

    /** Why migration can or cannot run on the inspected source. */
    public enum Result {
        /** Source can be migrated. */
        MIGRATION_AVAILABLE,
        /** Source is already on the current format version; no migration is needed. */
        ALREADY_CURRENT,
        /** Source fails schema validation. */
        SOURCE_INVALID,
        /** Source is a recognized but unsupported legacy version. */
        UNSUPPORTED_PAIN_VERSION,
        /** Source is not a recognized SEPA pain document. */
        NOT_SEPA_PAIN,
        /** Source XML is not well formed. */
        MALFORMED,
        /** Source could not be read. */
        UNREADABLE
    }

    /**
     * All fields are final, and instances are created only through the two factories.
     */
    private final Result result;
    private final String headline;
    private final String message;
    private final String sourceFileName;
    private final String detectedFormatLabel;
    private final String targetFormatLabel;
    private final String suggestedFileName;

    private MigrationInspection(Result result, String headline, String message,
                                String sourceFileName, String detectedFormatLabel,
                                String targetFormatLabel, String suggestedFileName) {
        this.result = result;
        this.headline = headline;
        this.message = message;
        this.sourceFileName = sourceFileName;
        this.detectedFormatLabel = detectedFormatLabel;
        this.targetFormatLabel = targetFormatLabel;
        this.suggestedFileName = suggestedFileName;
    }

    /**
     * This is the only factory that fills the target format label and the suggested file name, and
     * it always yields MIGRATION_AVAILABLE.
     */
    public static MigrationInspection available(String headline, String message,
                                                String sourceFileName, String detectedFormatLabel,
                                                String targetFormatLabel, String suggestedFileName) {
        return new MigrationInspection(Result.MIGRATION_AVAILABLE, headline, message,
                sourceFileName, detectedFormatLabel, targetFormatLabel, suggestedFileName);
    }

    /**
     * The target label and suggested name are always null here. The caller supplies the result, so
     * passing MIGRATION_AVAILABLE would produce an available inspection with no suggested name.
     */
    public static MigrationInspection unavailable(Result result, String headline, String message,
                                                  String sourceFileName, String detectedFormatLabel) {
        return new MigrationInspection(result, headline, message, sourceFileName,
                detectedFormatLabel, null, null);
    }

    public Result getResult() {
        return result;
    }

    /**
     * MigrateSepaXmlAction continues to the destination chooser only when this returns true.
     */
    public boolean isMigrationAvailable() {
        return result == Result.MIGRATION_AVAILABLE;
    }

    public String getHeadline() {
        return headline;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public String getDetectedFormatLabel() {
        return detectedFormatLabel;
    }

    public String getTargetFormatLabel() {
        return targetFormatLabel;
    }

    /**
     * Null for unavailable inspections. The destination chooser then opens without a preset name.
     */
    public String getSuggestedFileName() {
        return suggestedFileName;
    }
}
