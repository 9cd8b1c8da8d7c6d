package com.brirelio.pro.license;

import java.security.GeneralSecurityException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.brirelio.view.AppEdition;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The local 14-day free trial of the current user, kept as a record sealed by
 * {@link LicenseCrypto} in the edition's preferences ({@code license/trial}). A trial starts only
 * once, from {@link TrialStatus.State#AVAILABLE}; an altered or unreadable record reads as
 * {@link TrialStatus.State#INVALID}, and so does one that starts in the future (clock set back).
 */
public final class TrialService {

    public static final Duration LENGTH = Duration.ofDays(14);

    private static final Logger LOGGER = Logger.getLogger(TrialService.class.getName());
    private static final String KEY = "trial";
    /** Clock drift tolerated before a start in the future counts as tampering. */
    private static final Duration SKEW = Duration.ofHours(1);

    /** The sealed record. */
    static final class Record {
        long startedAt;
        long expiresAt;
        boolean consumed;
    }

    private final Preferences prefs;
    private final LicenseCrypto crypto;
    private final Clock clock;
    private final Gson gson = new Gson();

    TrialService(Preferences prefs, LicenseCrypto crypto, Clock clock) {
        this.prefs = prefs;
        this.crypto = crypto;
        this.clock = clock;
    }

    public static TrialService forCurrentUser() {
        return new TrialService(AppEdition.preferences("license/trial"), new LicenseCrypto(), Clock.systemUTC());
    }

    public synchronized TrialStatus status() {
        Instant now = clock.instant();
        String sealed = prefs.get(KEY, null);
        if (sealed == null || sealed.isEmpty()) {
            return new TrialStatus(TrialStatus.State.AVAILABLE, null, now);
        }
        Record record;
        try {
            record = gson.fromJson(crypto.open(sealed), Record.class);
        } catch (GeneralSecurityException | JsonParseException unreadable) {
            LOGGER.log(Level.FINE, "Unreadable trial record ({0})", unreadable.getClass().getSimpleName());
            return new TrialStatus(TrialStatus.State.INVALID, null, now);
        }
        if (record == null) {
            return new TrialStatus(TrialStatus.State.INVALID, null, now);
        }
        Instant expires = record.expiresAt > 0 ? Instant.ofEpochMilli(record.expiresAt) : null;
        if (record.consumed) {
            return new TrialStatus(TrialStatus.State.CONSUMED, expires, now);
        }
        if (expires == null || record.expiresAt - record.startedAt != LENGTH.toMillis()
                || Instant.ofEpochMilli(record.startedAt).isAfter(now.plus(SKEW))) {
            return new TrialStatus(TrialStatus.State.INVALID, expires, now);
        }
        return new TrialStatus(now.isBefore(expires) ? TrialStatus.State.ACTIVE : TrialStatus.State.EXPIRED,
                expires, now);
    }

    /** Starts the trial when it is available; otherwise leaves it as it is. Returns the state after. */
    public synchronized TrialStatus start() {
        TrialStatus current = status();
        if (current.state() != TrialStatus.State.AVAILABLE) {
            return current;
        }
        Record record = new Record();
        record.startedAt = clock.millis();
        record.expiresAt = record.startedAt + LENGTH.toMillis();
        write(record);
        return status();
    }

    /** Marks the trial as used up by a paid activation, so no trial starts after a later deactivation. */
    public synchronized void recordPaidActivation() {
        TrialStatus current = status();
        Record record = new Record();
        record.expiresAt = current.state() == TrialStatus.State.AVAILABLE ? 0 : current.expiresAt().toEpochMilli();
        record.consumed = true;
        write(record);
    }

    private void write(Record record) {
        try {
            prefs.put(KEY, crypto.seal(gson.toJson(record)));
            prefs.flush();
        } catch (GeneralSecurityException | BackingStoreException e) {
            throw new IllegalStateException("Trial record could not be stored", e);
        }
    }
}
