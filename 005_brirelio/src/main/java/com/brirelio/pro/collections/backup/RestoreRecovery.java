package com.brirelio.pro.collections.backup;

import java.io.IOException;
import java.nio.file.Path;

/** Settles a restore that was interrupted, before a workspace is read. */
public final class RestoreRecovery {

    private RestoreRecovery() {
    }

    /** Finishes an interrupted restore rooted at the Collections directory, if there is one. */
    public static void recover(Path collectionsDirectory) throws IOException {
        RestoreTransaction.resume(collectionsDirectory, step -> { });
    }

    /** Whether a restore rooted at the Collections directory still waits to be finished. */
    public static boolean restorePending(Path collectionsDirectory) {
        return RestoreTransaction.pending(collectionsDirectory);
    }
}
