package com.brirelio.pro.collections.backup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The automatic encrypted backup of both workspaces. A saved change schedules a backup a few
 * seconds later (an export at once); each backup captures the attached workspaces and the
 * portable configuration, packs and encrypts them, writes the file through a temporary sibling,
 * reads it back and verifies it, then moves it into place. The password lives only in memory for
 * the session and is checked against the stored verifier.
 */
public final class BackupService {

    /** Told of every status change, on any thread. */
    public interface Listener {
        void statusChanged(BackupStatus status);
    }

    /** Captures the Collections workspace. */
    public interface Source {
        BackupSnapshot capture() throws IOException;
    }

    /** Captures the Payments workspace. */
    public interface PaymentsSource {
        PaymentsBackupSnapshot capture() throws IOException;
    }

    static final String FILE_PREFIX = "SEPA-Generator-Pro-Backup-";
    static final String EXTENSION = ".sepabackup";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    /** Delay between a saved change and its backup, so a burst of changes makes one backup. */
    long debounceMillis = 5_000L;
    /** Delay before a failed backup is tried again. */
    long retryMillis = 60_000L;
    /** Key derivation work for the verifier and the backups. */
    int iterations = BackupCrypto.DEFAULT_ITERATIONS;

    private final Path collectionsDirectory;
    private final BackupSettingsStore store;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "backup");
        thread.setDaemon(true);
        return thread;
    });

    private BackupSettingsStore.Settings settings;
    private DestinationCheck.Protection protection;
    private char[] password;
    private Source source;
    private PaymentsSource paymentsSource;
    private long changes;
    private boolean dirty;
    private boolean running;
    private boolean paused;
    private String lastError;
    private Instant nextAttempt;
    private ScheduledFuture<?> scheduled;

    public BackupService(Path collectionsDirectory) {
        this.collectionsDirectory = collectionsDirectory.toAbsolutePath();
        this.store = new BackupSettingsStore(this.collectionsDirectory);
        setSettings(store.load());
        dirty = settings.isConfigured() && settings.lastBackupAt == null;
    }

    /** The running application's version, from {@code app.properties}. */
    public static String applicationVersion() {
        try (InputStream in = BackupService.class.getResourceAsStream("/app.properties")) {
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                String version = properties.getProperty("version");
                if (version != null && !version.isBlank()) {
                    return version.trim();
                }
            }
        } catch (IOException | IllegalArgumentException ignored) {
            // reported as unknown
        }
        return "unknown";
    }

    public synchronized BackupStatus status() {
        BackupStatus.State state = !settings.isConfigured() ? BackupStatus.State.NOT_CONFIGURED
                : password == null ? BackupStatus.State.LOCKED
                : running ? BackupStatus.State.IN_PROGRESS
                : lastError != null ? BackupStatus.State.FAILED
                : dirty ? BackupStatus.State.PENDING
                : BackupStatus.State.UP_TO_DATE;
        return new BackupStatus(state, password != null, source != null,
                settings.destination == null ? null : Paths.get(settings.destination), protection,
                settings.lastBackupAt == null ? null : Instant.ofEpochMilli(settings.lastBackupAt),
                settings.lastBackupFile, dirty, lastError, nextAttempt);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void attach(Source collections) {
        synchronized (this) {
            source = collections;
            // A workspace attached again after a cancelled restore resumes the backups.
            paused = false;
            if (dirty) {
                schedule(debounceMillis);
            }
        }
        changed();
    }

    public void release(Source collections) {
        synchronized (this) {
            if (source == collections) {
                source = null;
                cancelScheduled();
            }
        }
        changed();
    }

    public void attachPayments(PaymentsSource payments) {
        synchronized (this) {
            paymentsSource = payments;
        }
        changed();
    }

    public void releasePayments(PaymentsSource payments) {
        synchronized (this) {
            if (paymentsSource == payments) {
                paymentsSource = null;
            }
        }
        changed();
    }

    /** A change was saved; an export is backed up at once, other changes after the delay. */
    public void workspaceChanged(boolean exported) {
        synchronized (this) {
            changes++;
            dirty = true;
            schedule(exported ? 0 : debounceMillis);
        }
        changed();
    }

    /** Starts a backup now, changed or not. */
    public void backUpNow() {
        synchronized (this) {
            dirty = true;
            schedule(0);
        }
        changed();
    }

    /** First setup: the folder and the password; the first backup follows at once. */
    public void configure(Path destination, char[] newPassword) throws IOException {
        Path folder = DestinationCheck.check(destination, collectionsDirectory);
        BackupSettingsStore.Settings next = withPassword(new BackupSettingsStore.Settings(), newPassword);
        next.destination = folder.toString();
        saveAndBackUp(next, newPassword);
    }

    /** Another folder; the password stays. */
    public void changeDestination(Path destination) throws IOException {
        Path folder = DestinationCheck.check(destination, collectionsDirectory);
        BackupSettingsStore.Settings next = copy();
        next.destination = folder.toString();
        saveAndBackUp(next, null);
    }

    /** A new password for the next backups; earlier files keep the password they were made with. */
    public void changePassword(char[] newPassword) throws IOException {
        BackupSettingsStore.Settings current = copy();
        if (!current.isConfigured()) {
            throw new IllegalStateException("Backup is not configured");
        }
        saveAndBackUp(withPassword(current, newPassword), newPassword);
    }

    /** Forgets the password; backups wait until it is entered again. */
    public void lock() {
        synchronized (this) {
            wipePassword();
            cancelScheduled();
            notifyAll();
        }
        changed();
    }

    /** Keeps a copy of the password for the session when it matches the stored verifier. */
    public boolean unlock(char[] candidate) throws IOException {
        BackupSettingsStore.Settings current = copy();
        if (!current.isConfigured() || !BackupCrypto.matches(candidate, decode(current.salt),
                current.iterations, decode(current.verifier))) {
            return false;
        }
        synchronized (this) {
            wipePassword();
            password = candidate.clone();
            if (dirty) {
                schedule(debounceMillis);
            }
        }
        changed();
        return true;
    }

    /** Stops the backups before a restore; true once no backup is running. */
    public boolean pauseForRestore(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (this) {
            paused = true;
            cancelScheduled();
            try {
                for (long left = timeoutMillis; running && left > 0;
                     left = deadline - System.currentTimeMillis()) {
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return !running;
        }
    }

    /** Whether a backup is due or running that quitting should wait for. */
    public synchronized boolean hasPendingWork() {
        return ready() && (dirty || running);
    }

    /** Runs the due backup at once and waits for it; true when everything is backed up. */
    public boolean flushPending(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        boolean requested = false;
        synchronized (this) {
            try {
                while (true) {
                    if (!ready()) {
                        return !dirty;
                    }
                    if (!dirty && !running) {
                        return true;
                    }
                    if (!running && (scheduled == null || scheduled.getDelay(TimeUnit.MILLISECONDS) > 0)) {
                        if (requested && lastError != null) {
                            return false;
                        }
                        schedule(0);
                        requested = true;
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        return false;
                    }
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    // ── The backup itself ──

    private void runBackup() {
        char[] secret;
        Source collections;
        PaymentsSource payments;
        Path folder;
        long mark;
        synchronized (this) {
            scheduled = null;
            nextAttempt = null;
            if (!ready()) {
                return;
            }
            running = true;
            secret = password.clone();
            collections = source;
            payments = paymentsSource;
            folder = Paths.get(settings.destination);
            mark = changes;
        }
        changed();
        String error = null;
        Path written = null;
        Instant now = Instant.now();
        try {
            written = write(collections, payments, folder, secret, now);
        } catch (IOException | RuntimeException e) {
            error = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        } finally {
            Arrays.fill(secret, '\0');
        }
        synchronized (this) {
            running = false;
            lastError = error;
            if (error == null) {
                dirty = changes != mark;
                BackupSettingsStore.Settings next = copy();
                next.lastBackupAt = now.toEpochMilli();
                next.lastBackupFile = written.getFileName().toString();
                try {
                    store.save(next);
                } catch (IOException e) {
                    // the backup is written; only its record in the settings is lost
                }
                setSettings(next);
                if (dirty) {
                    schedule(debounceMillis);
                }
            } else {
                schedule(retryMillis);
            }
            notifyAll();
        }
        changed();
    }

    private Path write(Source collections, PaymentsSource payments, Path folder, char[] secret,
                       Instant now) throws IOException {
        BackupSnapshot snapshot = collections.capture();
        if (payments != null) {
            snapshot = snapshot.withPayments(payments.capture());
        }
        PortableConfiguration configuration =
                PortableConfiguration.read(PortableConfiguration.Sources.current());
        byte[] compressed = BackupPackage.pack(snapshot, configuration, applicationVersion(), now);
        byte[] envelope = BackupCrypto.encrypt(compressed, secret, iterations);
        Files.createDirectories(folder);
        String stamp = FILE_PREFIX + STAMP.format(now.atOffset(ZoneOffset.UTC)) + "Z";
        Path file = folder.resolve(stamp + EXTENSION);
        for (int n = 2; Files.exists(file); n++) {
            file = folder.resolve(stamp + "-" + n + EXTENSION);
        }
        // Written beside, forced, read back, decrypted and unpacked before it gets its name.
        RestoreService.writeSafetyCopy(file, envelope, compressed, secret);
        return file;
    }

    // ── Helpers (called holding the lock unless said otherwise) ──

    private boolean ready() {
        return settings.isConfigured() && password != null && source != null && !paused;
    }

    private void schedule(long delayMillis) {
        if (!ready()) {
            return;
        }
        if (scheduled != null && scheduled.getDelay(TimeUnit.MILLISECONDS) <= delayMillis) {
            return; // an earlier run already covers this change
        }
        cancelScheduled();
        nextAttempt = Instant.now().plusMillis(delayMillis);
        scheduled = executor.schedule(this::runBackup, delayMillis, TimeUnit.MILLISECONDS);
    }

    private void cancelScheduled() {
        if (scheduled != null) {
            scheduled.cancel(false);
            scheduled = null;
        }
        nextAttempt = null;
    }

    private void wipePassword() {
        if (password != null) {
            Arrays.fill(password, '\0');
            password = null;
        }
    }

    private void setSettings(BackupSettingsStore.Settings next) {
        settings = next;
        protection = next.destination == null ? null
                : DestinationCheck.classify(Paths.get(next.destination), collectionsDirectory);
    }

    /** Not holding the lock: saves the settings, then schedules a backup at once. */
    private void saveAndBackUp(BackupSettingsStore.Settings next, char[] newPassword) throws IOException {
        store.save(next);
        synchronized (this) {
            setSettings(next);
            if (newPassword != null) {
                wipePassword();
                password = newPassword.clone();
            }
            lastError = null;
            dirty = true;
            schedule(0);
        }
        changed();
    }

    private BackupSettingsStore.Settings withPassword(BackupSettingsStore.Settings next, char[] newPassword)
            throws IOException {
        if (newPassword == null || newPassword.length == 0) {
            throw new IllegalArgumentException("A password is required");
        }
        byte[] salt = BackupCrypto.random(BackupCrypto.SALT_BYTES);
        byte[] verifier = BackupCrypto.deriveKey(newPassword, salt, iterations);
        next.salt = Base64.getEncoder().encodeToString(salt);
        next.iterations = iterations;
        next.verifier = Base64.getEncoder().encodeToString(verifier);
        Arrays.fill(verifier, (byte) 0);
        return next;
    }

    private synchronized BackupSettingsStore.Settings copy() {
        BackupSettingsStore.Settings copy = new BackupSettingsStore.Settings();
        copy.destination = settings.destination;
        copy.salt = settings.salt;
        copy.iterations = settings.iterations;
        copy.verifier = settings.verifier;
        copy.lastBackupAt = settings.lastBackupAt;
        copy.lastBackupFile = settings.lastBackupFile;
        return copy;
    }

    private static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    private void changed() {
        BackupStatus status = status();
        for (Listener listener : listeners) {
            listener.statusChanged(status);
        }
    }
}
