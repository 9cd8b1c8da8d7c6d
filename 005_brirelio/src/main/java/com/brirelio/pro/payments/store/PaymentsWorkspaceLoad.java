package com.brirelio.pro.payments.store;

import com.brirelio.pro.payments.model.PaymentsWorkspace;

/**
 * Result of loading the local Payments Workspace: the data together with the
 * status that decides whether it may be written.
 */
public final class PaymentsWorkspaceLoad {

    /**
     * The workspace is never null. Read-only outcomes carry an empty one, so callers must check
     * the status before saving it.
     */
    public enum Status {
        /** No Payments Workspace existed yet: a fresh empty one was opened. */
        NEW,
        /** Loaded normally from the current file. */
        LOADED,
        /** The current file was missing or damaged and the last verified
         *  generation was recovered; read-write. */
        RECOVERED_FROM_PREVIOUS,
        /** The workspace uses a newer format version: never overwritten by an
         *  older build. Read-only. */
        UNSUPPORTED_VERSION,
        /** Neither a usable current file nor its backup: beneficiaries and
         *  batches would be lost if anything were written. Read-only. */
        UNREADABLE
    }

    private final Status status;
    private final PaymentsWorkspace workspace;
    private final String message;

    PaymentsWorkspaceLoad(Status status, PaymentsWorkspace workspace, String message) {
        this.status = status;
        this.workspace = workspace;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public PaymentsWorkspace getWorkspace() {
        return workspace;
    }

    public String getMessage() {
        return message;
    }

    /** True when the workspace may persist changes (NEW, LOADED, or
     *  RECOVERED_FROM_PREVIOUS). UNSUPPORTED_VERSION and UNREADABLE are
     *  read-only. */
    public boolean isWritable() {
        // Matches the store's own guard: these are exactly the statuses returned through
        // writableLoad, the only path that permits save.
        return status == Status.NEW || status == Status.LOADED
                || status == Status.RECOVERED_FROM_PREVIOUS;
    }
}
