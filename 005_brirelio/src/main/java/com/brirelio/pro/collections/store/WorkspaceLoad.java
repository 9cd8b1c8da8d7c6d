package com.brirelio.pro.collections.store;

import com.brirelio.pro.collections.model.CollectionsWorkspace;

/**
 * The result of loading the Collections workspace: the loaded document, its origin,
 * and the sentence explaining the situation (already resolved against the current
 * locale).
 */
public final class WorkspaceLoad {

    public enum Status {
        /** No workspace file yet: a brand-new, empty one. */
        NEW,
        /** Normal startup: the current file loaded correctly. */
        LOADED,
        /** The current file was unreadable; the previous copy loaded instead. */
        RECOVERED_FROM_PREVIOUS,
        /** The document was written by a newer format version. */
        UNSUPPORTED_VERSION,
        /** Nothing could be loaded safely. */
        UNREADABLE
    }

    private final Status status;
    private final CollectionsWorkspace workspace;
    private final String message;

    /**
     * Package-private: only the store builds load results.
     */
    WorkspaceLoad(Status status, CollectionsWorkspace workspace, String message) {
        this.status = status;
        this.workspace = workspace;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public CollectionsWorkspace getWorkspace() {
        return workspace;
    }

    public String getMessage() {
        return message;
    }

    /** Returns true when the loaded workspace may be written back. */
    public boolean isWritable() {
        // UNSUPPORTED_VERSION and UNREADABLE are read-only, matching the store, whose save()
        // throws for those loads.
        return status == Status.NEW || status == Status.LOADED
                || status == Status.RECOVERED_FROM_PREVIOUS;
    }
}
