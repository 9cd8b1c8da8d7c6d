package com.brirelio.view.main;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The container behind the work-area tabs: one card per {@link Workspace},
 * added piecewise. A workspace without a card cannot be shown.
 */
final class WorkspaceCards extends JPanel {

    private final CardLayout layout = new CardLayout();
    /**
     * Each card is registered in the CardLayout under workspace.name().
     */
    private final Map<Workspace, Component> cards = new EnumMap<>(Workspace.class);
    private Workspace current;

    WorkspaceCards() {
        setLayout(layout);
        setOpaque(false);
    }

    /** Adds the card of a workspace, at most once; the current workspace
     * stays shown. */
    void addWorkspace(Workspace workspace, Component card) {
        if (cards.containsKey(workspace)) {
            // A workspace holds one card at most; a second add is a programming error.
            throw new IllegalStateException(workspace + " already has a card");
        }
        cards.put(workspace, card);
        add(card, workspace.name());
        // Re-showing the current card keeps it on screen after the add; before any show,
        // CardLayout displays the first card added.
        if (current != null) {
            layout.show(this, current.name());
        }
    }

    /** Shows the workspace; false if its card has not been added (yet). */
    boolean show(Workspace workspace) {
        // An unknown workspace leaves the current one unchanged.
        if (!cards.containsKey(workspace)) {
            return false;
        }
        layout.show(this, workspace.name());
        current = workspace;
        return true;
    }

    Workspace current() {
        return current;
    }

    Component card(Workspace workspace) {
        return cards.get(workspace);
    }
}
