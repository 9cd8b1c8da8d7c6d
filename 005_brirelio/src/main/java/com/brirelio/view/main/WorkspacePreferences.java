package com.brirelio.view.main;

import com.brirelio.view.AppEdition;

import java.util.prefs.Preferences;

/**
 * Persists the last opened work-area tab, under the edition-specific node
 * chosen by {@link AppEdition#preferences(String)}.
 */
final class WorkspacePreferences {

    static final String NODE = "workspace";
    static final String KEY_LAST = "last";

    private final Preferences prefs;

    WorkspacePreferences() {
        this(defaultNode());
    }

    /** Uses the given preferences node. */
    WorkspacePreferences(Preferences prefs) {
        // Any node can be injected, so callers can avoid the edition-specific node.
        this.prefs = prefs;
    }

    /** The edition-specific workspace node. */
    static Preferences defaultNode() {
        return AppEdition.preferences(NODE);
    }

    /** The last tab used, or {@link Workspace#HOME} when none is stored or
     * the stored name no longer matches a {@link Workspace}. */
    Workspace lastWorkspace() {
        // A missing key falls back to the default, which matches no constant, so HOME is returned.
        String stored = prefs.get(KEY_LAST, "");
        for (Workspace workspace : Workspace.values()) {
            // Matched on the exact constant name; a renamed or removed constant also falls back to
            // HOME.
            if (workspace.name().equals(stored)) {
                return workspace;
            }
        }
        return Workspace.HOME;
    }

    /** Remembers the tab for the next launch. */
    void remember(Workspace workspace) {
        // Null is ignored and keeps the previously stored tab.
        if (workspace != null) {
            prefs.put(KEY_LAST, workspace.name());
        }
    }
}
