package com.brirelio.pro.license;

/** Local activation state, persisted sealed under the user's preference node. */
public class ActivationRecord {
    /**
     * Persisted inside the sealed record alongside the other fields.
     */
    public static final int CURRENT_FORMAT_VERSION = 3;

    /** Version of the record format. */
    public int formatVersion = CURRENT_FORMAT_VERSION;
    public String licenseKey;
    public String instanceId;
    public String instanceName;
    /**
     * All three timestamps are epoch millis. An expiresAt of 0 means no known expiry, because
     * LicenseService treats only values above 0 as an expiry.
     */
    public long activatedAt;
    public long lastValidatedAt;
    public long expiresAt;
    /**
     * When non-null, the provider explicitly denied validation (a {@code ProviderOutcome.NegativeReason}
     * name) - never set for "we couldn't reach the provider". Cleared by a successful revalidation.
     */
    public String deniedReason;
    /**
     * The environment + product/plan this record was issued for. Stored with the record (which is itself
     * sealed, see {@link LicenseCrypto}); a record whose binding does not match the expected configuration
     * is ignored on load. Every activation sets it.
     */
    public LicenseBinding binding;

    /** A key suitable for display/log/error context: the last 4 characters, never the full secret. */
    public String maskedKey() {
        // Keys shorter than 4 characters are masked entirely, so a short key is never shown whole.
        // For example, "ABCD-1234" gives "****-1234".
        if (licenseKey == null || licenseKey.length() < 4) {
            return "****";
        }
        return "****-" + licenseKey.substring(licenseKey.length() - 4);
    }
}
