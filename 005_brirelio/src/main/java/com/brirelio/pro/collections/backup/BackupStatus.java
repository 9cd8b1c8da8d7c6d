package com.brirelio.pro.collections.backup;

import java.nio.file.Path;
import java.time.Instant;

/** Where the automatic backup stands, as one immutable reading. */
public final class BackupStatus {

    public enum State { NOT_CONFIGURED, LOCKED, PENDING, IN_PROGRESS, FAILED, UP_TO_DATE }

    private final State state;
    private final boolean unlocked;
    private final boolean sourceAttached;
    private final Path destination;
    private final DestinationCheck.Protection protection;
    private final Instant lastBackupAt;
    private final String lastBackupFile;
    private final boolean pendingChanges;
    private final String lastError;
    private final Instant nextAttempt;

    BackupStatus(State state, boolean unlocked, boolean sourceAttached, Path destination,
                 DestinationCheck.Protection protection, Instant lastBackupAt, String lastBackupFile,
                 boolean pendingChanges, String lastError, Instant nextAttempt) {
        this.state = state;
        this.unlocked = unlocked;
        this.sourceAttached = sourceAttached;
        this.destination = destination;
        this.protection = protection;
        this.lastBackupAt = lastBackupAt;
        this.lastBackupFile = lastBackupFile;
        this.pendingChanges = pendingChanges;
        this.lastError = lastError;
        this.nextAttempt = nextAttempt;
    }

    public State getState() { return state; }
    public boolean isConfigured() { return state != State.NOT_CONFIGURED; }
    /** Whether the password is held in memory for this session. */
    public boolean isUnlocked() { return unlocked; }
    /** Whether a Collections workspace is attached to be backed up. */
    public boolean isSourceAttached() { return sourceAttached; }
    /** The backup folder, or null before setup. */
    public Path getDestination() { return destination; }
    public DestinationCheck.Protection getProtection() { return protection; }
    public Instant getLastBackupAt() { return lastBackupAt; }
    /** The file name of the last verified backup, or null. */
    public String getLastBackupFile() { return lastBackupFile; }
    /** Whether changes were saved since the last backup. */
    public boolean hasPendingChanges() { return pendingChanges; }
    public String getLastError() { return lastError; }
    /** When the next automatic attempt is planned, or null. */
    public Instant getNextAttempt() { return nextAttempt; }
}
