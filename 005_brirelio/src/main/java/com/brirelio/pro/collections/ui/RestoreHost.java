package com.brirelio.pro.collections.ui;

/**
 * Holder of the workspace that a restore replaces: releases it before the
 * restore and reopens it when the restore does not happen.
 */
public interface RestoreHost {

    /** Release the workspace before a restore. */
    void releaseForRestore();

    /** Re-open the workspace after a cancelled or failed restore. */
    void reopenAfterCancelledRestore();
}
