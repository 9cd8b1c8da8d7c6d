/*
 * Represents one immutable finding recorded during re-extraction. It pairs a code with a
 * disposition, an impact, an optional source element, a message and a location. Every factory
 * except of fixes the disposition and the impact together: normalized is INFORMATIONAL, unmodeled
 * and integrity are WARNING, and unsupported and failure are BLOCKING. failure also leaves the
 * source element null. The result classes call isBlocking on each finding to choose between their
 * two extracted states, so the impact set here decides a result's status.
 */
package com.brirelio.pro.migration.extract;

/**
 * One structured outcome observed while re-extracting migration source data: its {@link
 * #getCode code}, what {@link #getDisposition happened}, its {@link #getImpact impact}, a
 * readable message and a {@link #getLocation location} or {@link #getSourceElement element}.
 */
public final class MigrationExtractionFinding {

    private final MigrationFindingCode code;
    private final MigrationDataDisposition disposition;
    private final MigrationImpact impact;
    private final String sourceElement;
    private final String message;
    private final MigrationSourceLocation location;

    /**
     * Code, disposition and impact must be non-null, since isBlocking reads the impact with no
     * null check; sourceElement and message may be null.
     */
    private MigrationExtractionFinding(MigrationFindingCode code,
                                       MigrationDataDisposition disposition,
                                       MigrationImpact impact,
                                       String sourceElement,
                                       String message,
                                       MigrationSourceLocation location) {
        if (code == null) {
            throw new IllegalArgumentException("code is required");
        }
        if (disposition == null) {
            throw new IllegalArgumentException("disposition is required");
        }
        if (impact == null) {
            throw new IllegalArgumentException("impact is required");
        }
        this.code = code;
        this.disposition = disposition;
        this.impact = impact;
        this.sourceElement = sourceElement;
        this.message = message;
        // A null location falls back to the document-level location, so a caller that passes none
        // still gets one.
        this.location = location == null ? MigrationSourceLocation.document() : location;
    }

    /**
     * The only factory that lets the caller pick disposition and impact independently, so it can
     * build pairs the others never make, such as an UNSUPPORTED finding with WARNING impact.
     */
    public static MigrationExtractionFinding of(MigrationFindingCode code,
                                                MigrationDataDisposition disposition,
                                                MigrationImpact impact,
                                                String sourceElement,
                                                String message,
                                                MigrationSourceLocation location) {
        return new MigrationExtractionFinding(code, disposition, impact, sourceElement, message, location);
    }

    public static MigrationExtractionFinding normalized(MigrationFindingCode code,
                                                        String sourceElement,
                                                        String message,
                                                        MigrationSourceLocation location) {
        return new MigrationExtractionFinding(code, MigrationDataDisposition.NORMALIZED,
                MigrationImpact.INFORMATIONAL, sourceElement, message, location);
    }

    public static MigrationExtractionFinding unmodeled(MigrationFindingCode code,
                                                       String sourceElement,
                                                       String message,
                                                       MigrationSourceLocation location) {
        return new MigrationExtractionFinding(code, MigrationDataDisposition.UNMODELED,
                MigrationImpact.WARNING, sourceElement, message, location);
    }

    public static MigrationExtractionFinding unsupported(MigrationFindingCode code,
                                                         String sourceElement,
                                                         String message,
                                                         MigrationSourceLocation location) {
        return new MigrationExtractionFinding(code, MigrationDataDisposition.UNSUPPORTED,
                MigrationImpact.BLOCKING, sourceElement, message, location);
    }

    /**
     * Integrity findings get the same WARNING impact as unmodeled ones; only unsupported and
     * failure findings are created as BLOCKING.
     */
    public static MigrationExtractionFinding integrity(MigrationFindingCode code,
                                                       String sourceElement,
                                                       String message,
                                                       MigrationSourceLocation location) {
        return new MigrationExtractionFinding(code, MigrationDataDisposition.INTEGRITY,
                MigrationImpact.WARNING, sourceElement, message, location);
    }

    /**
     * Takes no source element: a failure concerns the whole re-extraction, and the extraction
     * services always pass the document-level location.
     */
    public static MigrationExtractionFinding failure(MigrationFindingCode code,
                                                     String message,
                                                     MigrationSourceLocation location) {
        return new MigrationExtractionFinding(code, MigrationDataDisposition.EXTRACTION_FAILURE,
                MigrationImpact.BLOCKING, null, message, location);
    }

    public MigrationFindingCode getCode() {
        return code;
    }

    public MigrationDataDisposition getDisposition() {
        return disposition;
    }

    public MigrationImpact getImpact() {
        return impact;
    }

    /**
     * Delegates to the impact, so whether a finding blocks is decided by MigrationImpact, not by
     * the disposition.
     */
    public boolean isBlocking() {
        return impact.isBlocking();
    }

    public String getSourceElement() {
        return sourceElement;
    }

    public String getMessage() {
        return message;
    }

    public MigrationSourceLocation getLocation() {
        return location;
    }
}
