package com.brirelio.pro.collections.store;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * An exclusive lock on a workspace directory (a {@code .lock} file inside it), held while a
 * workspace service is open, so a second instance of the program is refused.
 */
public final class WorkspaceLock implements Closeable {

    static final String LOCK_FILE = ".lock";

    private final FileChannel channel;
    private final FileLock lock;

    private WorkspaceLock(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /** Locks the Collections workspace directory. */
    public static WorkspaceLock acquire(Path directory) throws IOException {
        return acquire(directory, "Collections");
    }

    /**
     * Locks the directory, creating it when missing.
     *
     * @throws WorkspaceLockedException when another process or service holds the lock
     */
    public static WorkspaceLock acquire(Path directory, String workspaceName) throws IOException {
        Files.createDirectories(directory);
        FileChannel channel = FileChannel.open(directory.resolve(LOCK_FILE),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        FileLock lock;
        try {
            lock = channel.tryLock();
        } catch (OverlappingFileLockException e) {
            lock = null;
        } catch (IOException | RuntimeException e) {
            channel.close();
            throw e;
        }
        if (lock == null) {
            channel.close();
            throw new WorkspaceLockedException(workspaceName);
        }
        return new WorkspaceLock(channel, lock);
    }

    /** Releases the lock; closing twice does nothing. */
    @Override
    public synchronized void close() throws IOException {
        if (channel.isOpen()) {
            try {
                lock.release();
            } finally {
                channel.close();
            }
        }
    }
}
