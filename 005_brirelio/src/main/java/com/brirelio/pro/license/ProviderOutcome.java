package com.brirelio.pro.license;

/**
 * Result of a provider call, decoupled from any SDK type so the paywall logic stays provider-agnostic.
 *
 * <p><b>Granular on purpose.</b> The adapter must map every provider verdict to exactly one of three
 * shapes — no silent collapse between "definitively invalid/expired/disabled" and "could not be
 * determined".
 */
public final class ProviderOutcome {

    /** The three mutually exclusive shapes a provider verdict maps to. */
    public enum Kind { POSITIVE, NEGATIVE, INDETERMINATE }

    /** Why the provider definitively denied the key. */
    public enum NegativeReason { INVALID_KEY, EXPIRED, DISABLED, LIMIT_REACHED, PRODUCT_MISMATCH }

    private final Kind kind;
    private final NegativeReason reason;
    private final String detail;
    private final String instanceId;
    private final Long expiresAtEpochMillis;
    private final Long productId;
    private final Long planId;

    private ProviderOutcome(Kind kind, NegativeReason reason, String detail, String instanceId,
                            Long expiresAtEpochMillis, Long productId, Long planId) {
        this.kind = kind;
        this.reason = reason;
        this.detail = detail;
        this.instanceId = instanceId;
        this.expiresAtEpochMillis = expiresAtEpochMillis;
        this.productId = productId;
        this.planId = planId;
    }

    /** Activation/validation succeeded; {@code instanceId} identifies this computer's activation. */
    public static ProviderOutcome positive(String instanceId, Long expiresAtEpochMillis) {
        // Without product and plan, this outcome can revalidate an existing record but can never
        // persist a new activation.
        return new ProviderOutcome(Kind.POSITIVE, null, null, instanceId, expiresAtEpochMillis,
                null, null);
    }

    /**
     * Activation/validation succeeded AND the provider confirmed which product and plan the key grants.
     * An activation is only persisted when both are present.
     */
    public static ProviderOutcome positive(String instanceId, Long expiresAtEpochMillis,
            Long productId, Long planId) {
        // LicenseService.activate needs productId and planId to be non-null to save a record. They
        // are checked there, not here.
        return new ProviderOutcome(Kind.POSITIVE, null, null, instanceId, expiresAtEpochMillis,
                productId, planId);
    }

    /** The provider definitively denied the key, with an internal {@code detail} (never shown verbatim). */
    public static ProviderOutcome negative(NegativeReason reason, String detail) {
        // LicenseService stores reason().name() for a denial, so a null reason is rejected up
        // front.
        if (reason == null) {
            throw new IllegalArgumentException("A negative outcome requires a reason");
        }
        // A negative outcome never carries an instance id, so activate() remembers nothing on a
        // denial.
        return new ProviderOutcome(Kind.NEGATIVE, reason, detail, null, null, null, null);
    }

    /** The verdict could not be determined (network/outage); the offline grace window answers instead. */
    public static ProviderOutcome indeterminate(String detail) {
        return indeterminate(detail, null);
    }

    /**
     * The verdict could not be determined, but a usable {@code instanceId} came back with the failure.
     * Remembering that id lets a later activation re-send it.
     */
    public static ProviderOutcome indeterminate(String detail, String instanceId) {
        // Never carries a reason, expiry, product or plan; only the instance id may be set.
        return new ProviderOutcome(Kind.INDETERMINATE, null, detail, instanceId, null, null, null);
    }

    public Kind kind() {
        return kind;
    }

    public boolean isPositive() {
        return kind == Kind.POSITIVE;
    }

    /** Denial reason — only set for {@link Kind#NEGATIVE}. */
    public NegativeReason reason() {
        // Null unless kind is NEGATIVE, so check kind before using it.
        return reason;
    }

    /** Internal detail — never shown to end users verbatim. */
    public String detail() {
        return detail;
    }

    /** Activation id — set for positive outcomes and, when the provider returned one with a failure,
     *  for indeterminate ones. */
    public String instanceId() {
        return instanceId;
    }

    /** Entitlement expiry in epoch millis, or null for perpetual/unknown — only for positive outcomes. */
    public Long expiresAtEpochMillis() {
        // LicenseService stores a null expiry as 0.
        return expiresAtEpochMillis;
    }

    /** Provider product confirmed for this positive entitlement, or null when the adapter did not set it. */
    public Long productId() {
        return productId;
    }

    /** Provider plan confirmed for this positive entitlement, or null when the adapter did not set it. */
    public Long planId() {
        return planId;
    }
}
