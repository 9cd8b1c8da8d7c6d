package com.brirelio.pro.readiness;

/**
 * Raised when the file cannot be turned into an
 * {@link AddressReadinessAnalysis} at all &mdash; it could not be read, it is
 * not well-formed XML, or its namespace is not a supported SEPA message
 * version. Each failure carries a {@link Reason}.
 */
public final class AddressExtractionException extends Exception {

    private final Reason reason;
    private final String namespace;
    private final String detail;

    /** Why extraction failed. */
    public enum Reason {
        /** The file could not be opened or read. */
        UNREADABLE,
        /** The file is not well-formed XML. */
        MALFORMED,
        /**
         * The file's XML namespace did not match a supported message
         * version. See {@link AddressExtractionException#getNamespace()} for
         * the namespace found.
         */
        UNSUPPORTED_NAMESPACE
    }

    /**
     * @param reason the failure mode (never {@code null})
     * @param message human-readable description
     * @param namespace the namespace that was found, or {@code null}
     * @param detail additional detail, or {@code null}
     */
    public AddressExtractionException(Reason reason, String message, String namespace,
            String detail) {
        // Java requires the super call first, so a null reason still fails here with
        // IllegalArgumentException instead of producing an exception that has no reason.
        super(message);
        if (reason == null) {
            throw new IllegalArgumentException("reason is required");
        }
        this.reason = reason;
        // AddressReadinessService passes a namespace only for UNSUPPORTED_NAMESPACE and passes
        // null detail in every case it throws.
        this.namespace = namespace;
        this.detail = detail;
    }

    /** Returns the failure mode (never {@code null}). */
    public Reason getReason() {
        return reason;
    }

    /** Returns the XML namespace that was found, or {@code null}. */
    public String getNamespace() {
        return namespace;
    }

    /** Returns additional detail, or {@code null}. */
    public String getDetail() {
        return detail;
    }
}
