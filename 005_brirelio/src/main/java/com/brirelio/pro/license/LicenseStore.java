package com.brirelio.pro.license;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brirelio.view.AppEdition;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Local persistence for licensing state under the edition-scoped preference node
 * {@code license/freemius-<env-lowercase>}.
 *
 * <p>The activation record is sealed by {@link LicenseCrypto}. Treat this store as tamper-resistant for
 * ordinary local users only.
 */
public final class LicenseStore {

    private static final Logger LOGGER = Logger.getLogger(LicenseStore.class.getName());

    private static final String KEY_ACTIVATION = "activation";
    private static final String KEY_DEVICE_UID = "deviceUid";
    private static final String KEY_INSTALL_ID = "installId";
    private static final String KEY_INSTALL_KEY_HASH = "installKeyHash";

    private final Preferences prefs;
    private final LicenseCrypto crypto;
    private final Gson gson = new Gson();
    private final String environment;
    private final long expectedProductId;
    private final long expectedPlanId;

    /**
     * The binding this store loads against: environment (each has its own preference node) + product/plan
     * ids. A record whose stored binding does not match is rejected on load.
     */
    public LicenseStore(String environment, long expectedProductId, long expectedPlanId) {
        // The node name includes the environment, so the record, device uid and install id are all
        // kept per environment.
        this(AppEdition.preferences(nodeName(environment)),
                new LicenseCrypto(), environment, expectedProductId, expectedPlanId);
    }

    /** Pure core with injected dependencies. */
    LicenseStore(Preferences prefs, LicenseCrypto crypto, String environment,
                 long expectedProductId, long expectedPlanId) {
        this.prefs = prefs;
        this.crypto = crypto;
        this.environment = environment;
        this.expectedProductId = expectedProductId;
        this.expectedPlanId = expectedPlanId;
    }

    /** Preference node name for {@code environment}. */
    static String nodeName(String environment) {
        // Locale.ROOT keeps the node name stable under locales such as Turkish, where "I" would
        // otherwise lowercase to a dotless i.
        return "license/freemius-" + environment.toLowerCase(Locale.ROOT);
    }

    public String environment() {
        return environment;
    }

    /**
     * Loads the stored record, or null when absent. A blob that cannot be opened or parsed is treated as
     * absent — the user simply re-activates — and logged, never thrown.
     */
    public ActivationRecord load() {
        // A null or an empty stored value both mean no record.
        String sealed = prefs.get(KEY_ACTIVATION, null);
        if (sealed == null || sealed.isEmpty()) {
            return null;
        }
        try {
            // open() failures (GeneralSecurityException) and malformed JSON (JsonParseException
            // and its subclasses) are caught below. A JSON null yields a null record.
            ActivationRecord record = gson.fromJson(crypto.open(sealed), ActivationRecord.class);
            // A readable blob missing required fields is treated like an unreadable record.
            if (record == null || record.licenseKey == null || record.instanceId == null) {
                LOGGER.log(Level.FINE, "Ignoring incomplete activation record");
                return null;
            }
            // Only a record bound to this environment, product and plan is returned; anything else
            // (unbound record, a record from another build or environment) is treated as absent.
            if (record.binding == null || !record.binding.matches(
                    environment, expectedProductId, expectedPlanId)) {
                LOGGER.log(Level.FINE, "Ignoring activation record: license binding mismatch");
                return null;
            }
            return record;
        } catch (GeneralSecurityException | JsonParseException unreadable) {
            // Class name only — the blob holds the license key.
            LOGGER.log(Level.FINE, "Ignoring unreadable activation state ({0})",
                    unreadable.getClass().getSimpleName());
            return null;
        }
    }

    /** Seals and stores {@code record}; returns {@code false} when sealing fails. */
    public boolean save(ActivationRecord record) {
        try {
            // Unlike deviceUid and rememberInstall, this put is not flushed. The catch also covers
            // IllegalArgumentException from Preferences.put for an over-long value.
            prefs.put(KEY_ACTIVATION, crypto.seal(gson.toJson(record)));
            return true;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOGGER.log(Level.WARNING, "Failed to persist activation state ({0})",
                    e.getClass().getSimpleName());
            return false;
        }
    }

    /** Erases the local activation; the provider-side seat is NOT touched (see LicenseService.forceClearLocal).*/
    public void clear() {
        // Leaves deviceUid and the remembered install id in place, so a later activation of the
        // same key can re-send it.
        prefs.remove(KEY_ACTIVATION);
    }

    /**
     * Stable, random, non-identifying device token persisted under the environment node. It never
     * contains hostname, MAC address or a username. A missing or malformed value is replaced.
     */
    public synchronized String deviceUid() {
        // The method is synchronized so that two first calls on this instance cannot create and
        // store two different ids.
        String existing = prefs.get(KEY_DEVICE_UID, null);
        // Exactly 32 lowercase hex characters, the form produced below. Anything else, uppercase
        // included, is regenerated.
        if (existing != null && existing.matches("[0-9a-f]{32}")) {
            return existing;
        }
        // A random UUID with the dashes removed: 32 lowercase hex characters.
        String fresh = UUID.randomUUID().toString().replace("-", "");
        prefs.put(KEY_DEVICE_UID, fresh);
        flushQuietly();
        return fresh;
    }

    /**
     * The provider install id recorded on this machine for {@code licenseKey}, or null when none matches.
     * Re-sending it when the local activation state was wiped lets the provider recognise the same
     * machine.
     *
     * <p>Keyed by a non-reversible hash of the trimmed key, so the raw key is never duplicated into the
     * preference node.
     */
    public String knownInstallId(String licenseKey) {
        String storedInstallId = prefs.get(KEY_INSTALL_ID, null);
        String storedKeyHash = prefs.get(KEY_INSTALL_KEY_HASH, null);
        // The key is trimmed inside hash(), so keys that differ only in surrounding whitespace
        // share an install id.
        if (licenseKey == null || storedInstallId == null || storedInstallId.isEmpty()
                || storedKeyHash == null || !storedKeyHash.equals(hash(licenseKey))) {
            return null;
        }
        return storedInstallId;
    }

    /** Remembers the install id the provider returned for {@code licenseKey}. */
    public void rememberInstall(String licenseKey, String installId) {
        // An indeterminate outcome without an id passes null here, which leaves any earlier
        // install id in place.
        if (licenseKey == null || installId == null || installId.isEmpty()) {
            return;
        }
        // Only one install id is kept. Remembering one for a new key replaces the previous key's
        // id and hash.
        prefs.put(KEY_INSTALL_ID, installId);
        prefs.put(KEY_INSTALL_KEY_HASH, hash(licenseKey));
        flushQuietly();
    }

    /** Persists immediately so the value survives an abrupt exit; failures are only logged. */
    private void flushQuietly() {
        try {
            // IllegalStateException is also caught, which covers a node that has already been
            // removed.
            prefs.flush();
        } catch (BackingStoreException | IllegalStateException e) {
            LOGGER.log(Level.FINE, "License preferences flush deferred ({0})",
                    e.getClass().getSimpleName());
        }
    }

    /** SHA-256 hex of the trimmed license key: identifies a key without storing or exposing it. */
    private static String hash(String licenseKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(licenseKey.trim().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xFF avoids sign extension, so each byte gives exactly two hex
                // digits: 64 characters in total.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException impossible) {
            // SHA-256 is mandatory on every JRE; unreachable in practice.
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }
}
