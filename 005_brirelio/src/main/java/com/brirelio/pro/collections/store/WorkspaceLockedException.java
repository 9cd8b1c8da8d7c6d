package com.brirelio.pro.collections.store;

import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;

/**
 * Signals that a workspace is locked; the message names the workspace.
 */
public final class WorkspaceLockedException extends IOException {

    private static final long serialVersionUID = 1L;

    public WorkspaceLockedException() {
        this("Collections");
    }

    /** Names the workspace being refused, in the user's language. */
    public WorkspaceLockedException(String workspaceName) {
        super(message(workspaceName));
    }

    private static String message(String workspaceName) {
        // Only the exact names "Collections" and "Payments" get dedicated texts. Any other name,
        // null included, is passed into the generic text.
        if ("Collections".equals(workspaceName)) {
            return ServiceText.t("workspace.locked.collections");
        }
        if ("Payments".equals(workspaceName)) {
            return ServiceText.t("workspace.locked.payments");
        }
        return ServiceText.t("workspace.locked.generic", workspaceName);
    }
}
