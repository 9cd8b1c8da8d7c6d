package com.brirelio.pro.license;

import com.brirelio.view.i18n.Ui;

import java.util.function.Consumer;
import java.util.function.LongSupplier;

import javax.swing.SwingUtilities;

/**
 * Central activation service: orchestrates a {@link LicenseProvider} and a {@link LicenseStore} and
 * answers "what is the local licence state?" and "run a revalidation", deciding how the granular
 * provider {@link ProviderOutcome} maps onto the UX status ({@link LicenseStatus}). Free trials are
 * handled separately.
 *
 * <p>It holds no mutable state of its own.
 */
public class LicenseService {

    private final LicenseProvider provider;
    private final LicenseStore store;
    private final LongSupplier clock;

    /** Production wiring: real wall-clock time. */
    public LicenseService(LicenseProvider provider, LicenseStore store) {
        this(provider, store, System::currentTimeMillis);
    }

    /** Injectable clock for deterministic tests of the policy rules. */
    LicenseService(LicenseProvider provider, LicenseStore store, LongSupplier clock) {
        this.provider = provider;
        this.store = store;
        this.clock = clock;
    }

    /**
     * The current local entitlement state. A recorded denial short-circuits; otherwise the stored record
     * drives the answer, with the offline grace overlay applied once a validation is due. The message
     * field is run through the language pack.
     */
    public LicenseSnapshot current() {
        // The store is read on every call; the service keeps no copy of the record.
        ActivationRecord record = store.load();
        if (record == null) {
            return new LicenseSnapshot(LicenseStatus.NOT_ACTIVATED, null, null, 0);
        }
        // A recorded denial takes priority over timing. No grace applies until a successful
        // revalidation clears it.
        if (record.deniedReason != null) {
            return deniedSnapshot(record);
        }
        long now = clock.getAsLong();
        // Within the 7-day window the record is ACTIVE without consulting grace.
        if (!isValidationDue(record, now)) {
            return new LicenseSnapshot(LicenseStatus.ACTIVE, record, null, 0);
        }
        // Once due, including because expiresAt has passed, grace still counts from
        // lastValidatedAt. A record past expiresAt therefore stays ACTIVE or ACTIVE_GRACE until
        // grace runs out or the provider denies it.
        switch (LicensePolicy.grace(record.lastValidatedAt, now)) {
            case OK:
                return new LicenseSnapshot(LicenseStatus.ACTIVE, record, null, 0);
            case WARNING: {
                // Example: last validated 25 days ago gives WARNING with 5 days remaining.
                long days = LicensePolicy.graceDaysRemaining(record.lastValidatedAt, now);
                return new LicenseSnapshot(LicenseStatus.ACTIVE_GRACE, record,
                        Ui.count("license.grace.warning", days), days);
            }
            default:
                return new LicenseSnapshot(LicenseStatus.GRACE_EXPIRED, record,
                        Ui.t("license.grace.expired"), 0);
        }
    }

    /** True once a stored, non-denied activation is due for revalidation (or carries an expired entitlement). */
    public boolean isValidationDue() {
        ActivationRecord record = store.load();
        return record != null && record.deniedReason == null && isValidationDue(record, clock.getAsLong());
    }

    /**
     * An entitlement lapsing on the provider's own clock does not wait out the 7-day policy window:
     * once the paid entitlement has expired, a revalidation is due.
     */
    private static boolean isValidationDue(ActivationRecord record, long now) {
        // An expiresAt of 0 never makes a validation due on its own.
        return LicensePolicy.isValidationDue(record.lastValidatedAt, now)
                || (record.expiresAt > 0 && now >= record.expiresAt);
    }

    /**
     * First-time activation of {@code licenseKey} on this computer. The install id remembered locally for
     * the same key is re-sent so the provider can recognise this computer, and the install id it returns
     * is remembered.
     */
    public LicenseSnapshot activate(String licenseKey, String instanceName) {
        ProviderOutcome outcome = provider.activate(licenseKey, store.deviceUid(), instanceName,
                store.knownInstallId(licenseKey));
        // Called before the outcome kind is inspected, so an install id returned with an
        // indeterminate result is kept for the next attempt. Null or empty ids are ignored by the
        // store.
        store.rememberInstall(licenseKey, outcome.instanceId());
        switch (outcome.kind()) {
            case POSITIVE:
                // A positive outcome must carry what we bind the record to; without it the record could
                // never prove its origin, so it is not persisted.
                if (outcome.instanceId() == null || outcome.productId() == null
                        || outcome.planId() == null) {
                    return new LicenseSnapshot(LicenseStatus.NOT_ACTIVATED, null,
                            Ui.t("license.activation.notSaved"), 0);
                }
                // activatedAt and lastValidatedAt share one clock read, so a new record starts a
                // full 7-day window.
                long now = clock.getAsLong();
                ActivationRecord record = new ActivationRecord();
                record.licenseKey = licenseKey;
                record.instanceId = outcome.instanceId();
                record.instanceName = instanceName;
                record.activatedAt = now;
                record.lastValidatedAt = now;
                // A null expiry is stored as 0 (no known expiry).
                record.expiresAt = outcome.expiresAtEpochMillis() != null
                        ? outcome.expiresAtEpochMillis() : 0;
                // Bound to the store's environment and the provider-confirmed ids. If those ids
                // differ from the store's expected ones, load() ignores the saved record.
                record.binding = new LicenseBinding(store.environment(),
                        outcome.productId(), outcome.planId());
                if (!store.save(record)) {
                    // An activation that was never persisted is not reported as success.
                    return new LicenseSnapshot(LicenseStatus.NOT_ACTIVATED, null,
                            Ui.t("license.activation.notSaved"), 0);
                }
                return new LicenseSnapshot(LicenseStatus.ACTIVE, record, null, 0);
            case NEGATIVE:
                // The denial is not stored: a failed first activation leaves no record.
                return new LicenseSnapshot(LicenseStatus.NOT_ACTIVATED, null,
                        activationMessage(outcome.reason()), 0);
            default:
                // An indeterminate activation is reported as unreachable, and nothing is saved.
                return new LicenseSnapshot(LicenseStatus.NOT_ACTIVATED, null,
                        Ui.t("license.activation.unreachable"), 0);
        }
    }

    /**
     * Runs one revalidation against the provider: positive outcomes bump the validation timestamp and
     * clear any denial, a negative outcome records the denial, indeterminate outcomes leave the record
     * untouched (offline grace keeps ticking).
     */
    public LicenseSnapshot revalidate() {
        ActivationRecord record = store.load();
        if (record == null) {
            return new LicenseSnapshot(LicenseStatus.NOT_ACTIVATED, null, null, 0);
        }
        ProviderOutcome outcome = provider.validate(record.licenseKey, store.deviceUid(),
                record.instanceId);
        switch (outcome.kind()) {
            case POSITIVE:
                // A positive revalidation restarts both the 7-day window and the grace window.
                record.lastValidatedAt = clock.getAsLong();
                // The expiry is replaced each time. A null expiry from the provider resets it to
                // 0.
                record.expiresAt = outcome.expiresAtEpochMillis() != null
                        ? outcome.expiresAtEpochMillis() : 0;
                record.deniedReason = null;
                store.save(record);
                return new LicenseSnapshot(LicenseStatus.ACTIVE, record, null, 0);
            case NEGATIVE:
                // The enum name is stored. negative() guarantees reason is non-null.
                record.deniedReason = outcome.reason().name();
                store.save(record);
                return deniedSnapshot(record);
            default:
                // The stored record is untouched, so current() applies grace counted from the last
                // success.
                return current();
        }
    }

    /**
     * Revalidate only when due, otherwise answer locally. Call off the EDT.
     */
    public LicenseSnapshot revalidateIfDue() {
        // A denied record is never due, so it is revalidated only through revalidate() itself.
        return isValidationDue() ? revalidate() : current();
    }

    /**
     * Runs a revalidation on a background daemon thread and hands the resulting snapshot to
     * {@code onResult} on the EDT, so the revalidation never blocks the UI thread.
     */
    public void revalidateInBackground(Consumer<LicenseSnapshot> onResult) {
        // revalidate() runs unconditionally here, not only when due.
        Thread worker = new Thread(() -> {
            LicenseSnapshot snapshot = revalidate();
            SwingUtilities.invokeLater(() -> onResult.accept(snapshot));
        }, "license-revalidation");
        // Daemon thread, so a pending revalidation does not keep the JVM alive at exit.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Releases this computer's activation slot on the provider side and clears the local record. Only an
     * indeterminate provider result keeps the record, so the user can retry later.
     */
    public LicenseSnapshot deactivate() {
        ActivationRecord record = store.load();
        if (record == null) {
            return new LicenseSnapshot(LicenseStatus.NOT_ACTIVATED, null, null, 0);
        }
        ProviderOutcome outcome = provider.deactivate(record.licenseKey, store.deviceUid(),
                record.instanceId);
        // An indeterminate result keeps the local record: clearing it would discard the instanceId and
        // leave the seat held with no way to release it.
        if (outcome.kind() == ProviderOutcome.Kind.INDETERMINATE) {
            // The status comes from current(), which reloads the store. The message is the
            // unreachable text, not any grace message.
            return new LicenseSnapshot(current().status(), record,
                    Ui.t("license.deactivation.unreachable"), 0);
        }
        // Negative results clear the local record just like positive ones.
        store.clear();
        return new LicenseSnapshot(LicenseStatus.DEACTIVATED, null,
                Ui.t("license.deactivation.done"), 0);
    }

    /** Wipes the local record without contacting the provider. */
    public void forceClearLocal() {
        store.clear();
    }

    /**
     * Callers guarantee that deniedReason is non-null; otherwise valueOf would throw
     * NullPointerException, which is not caught.
     */
    private LicenseSnapshot deniedSnapshot(ActivationRecord record) {
        ProviderOutcome.NegativeReason reason;
        try {
            reason = ProviderOutcome.NegativeReason.valueOf(record.deniedReason);
        } catch (IllegalArgumentException unknown) {
            // A stored name this enum does not know maps to INVALID_KEY, and so to INVALID.
            reason = ProviderOutcome.NegativeReason.INVALID_KEY;
        }
        // Only EXPIRED maps to the EXPIRED status. INVALID_KEY, DISABLED, LIMIT_REACHED and
        // PRODUCT_MISMATCH all become INVALID.
        LicenseStatus status = (reason == ProviderOutcome.NegativeReason.EXPIRED)
                ? LicenseStatus.EXPIRED : LicenseStatus.INVALID;
        return new LicenseSnapshot(status, record, deniedMessage(reason), 0);
    }

    private static String deniedMessage(ProviderOutcome.NegativeReason reason) {
        switch (reason) {
            case EXPIRED:
                return Ui.t("license.revoked.expired");
            case DISABLED:
                return Ui.t("license.revoked.cancelled");
            case PRODUCT_MISMATCH:
                return Ui.t("license.revoked.productMismatch");
            // INVALID_KEY and LIMIT_REACHED share the generic message.
            default:
                return Ui.t("license.revoked.noLongerValid");
        }
    }

    private static String activationMessage(ProviderOutcome.NegativeReason reason) {
        switch (reason) {
            case EXPIRED:
                return Ui.t("license.activation.expired");
            case DISABLED:
                return Ui.t("license.activation.cancelled");
            case LIMIT_REACHED:
                return Ui.t("license.activation.limitReached");
            case INVALID_KEY:
                return Ui.t("license.activation.invalidKey");
            // Only PRODUCT_MISMATCH reaches this default.
            default:
                return Ui.t("license.activation.productMismatch");
        }
    }
}
