package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.pro.collections.store.CollectionsStore;

/**
 * The backup service of the collections store, created lazily and shared, together with a
 * once-only flag for offering the unlock.
 */
final class CollectionsBackup {

    private static BackupService service;
    /**
     * Kept only in memory, so the offer resets when the application restarts.
     */
    private static boolean unlockOffered;

    private CollectionsBackup() {
    }

    /**
     * Created on first use and then reused. Synchronisation ensures concurrent callers share one
     * instance.
     */
    static synchronized BackupService service() {
        if (service == null) {
            service = new BackupService(CollectionsStore.defaultDirectory());
        }
        return service;
    }

    /** True only on the first call; later calls return false. */
    static synchronized boolean offerUnlockOnce() {
        if (unlockOffered) {
            return false;
        }
        unlockOffered = true;
        return true;
    }
}
