package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.extract.MigrationDataDisposition;
import com.brirelio.pro.migration.extract.MigrationImpact;
import com.brirelio.pro.migration.extract.MigrationSourceLocation;

/**
 * Immutable finding from the conversion step, holding a code, disposition, impact, optional
 * message and source location. Three factories fix the disposition and impact pairs: normalized
 * gives NORMALIZED and INFORMATIONAL, warning gives NORMALIZED and WARNING, and blocking gives
 * UNSUPPORTED and BLOCKING. The constructor is private, so no other combination can be created,
 * and it fills in a document-level location when none is given.
 */
public final class MigrationConversionFinding {

    private final MigrationConversionFindingCode code;
    private final MigrationDataDisposition disposition;
    private final MigrationImpact impact;
    private final String message;
    private final MigrationSourceLocation location;

    /**
     * Code, disposition and impact must be non-null, or an IllegalArgumentException is thrown. The
     * message may be null and is stored as given.
     */
    private MigrationConversionFinding(MigrationConversionFindingCode code,
            MigrationDataDisposition disposition, MigrationImpact impact,
            String message, MigrationSourceLocation location) {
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
        this.message = message;
        // A null location is stored as the whole-document location, so getLocation() never returns
        // null.
        this.location = location == null ? MigrationSourceLocation.document() : location;
    }

    public static MigrationConversionFinding normalized(
            MigrationConversionFindingCode code, String message,
            MigrationSourceLocation location) {
        return new MigrationConversionFinding(code, MigrationDataDisposition.NORMALIZED,
                MigrationImpact.INFORMATIONAL, message, location);
    }

    /**
     * Blocking findings are the kind the conversion service adds when it refuses or fails a
     * conversion.
     */
    public static MigrationConversionFinding blocking(
            MigrationConversionFindingCode code, String message,
            MigrationSourceLocation location) {
        return new MigrationConversionFinding(code, MigrationDataDisposition.UNSUPPORTED,
                MigrationImpact.BLOCKING, message, location);
    }

    public static MigrationConversionFinding warning(
            MigrationConversionFindingCode code, String message,
            MigrationSourceLocation location) {
        return new MigrationConversionFinding(code, MigrationDataDisposition.NORMALIZED,
                MigrationImpact.WARNING, message, location);
    }

    public MigrationConversionFindingCode getCode() {
        return code;
    }

    public MigrationDataDisposition getDisposition() {
        return disposition;
    }

    public MigrationImpact getImpact() {
        return impact;
    }

    /**
     * Whether a finding blocks is decided by MigrationImpact.isBlocking(), not by the disposition
     * stored here.
     */
    public boolean isBlocking() {
        return impact.isBlocking();
    }

    public String getMessage() {
        return message;
    }

    public MigrationSourceLocation getLocation() {
        return location;
    }
}
