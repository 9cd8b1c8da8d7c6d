package com.brirelio.view.main;

import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The top tab bar of the work area: one button per {@link Workspace} in a
 * mutually exclusive {@link ButtonGroup}, styled as FlatLaf {@code tab}
 * buttons with an accent-coloured underline for the selection.
 */
final class WorkspaceNavigation extends JPanel {

    /** Tab-button look: accent underline and tinted backgrounds. */
    private static final String STYLE =
            "margin: 5,12,5,12;"
            + " tab.underlineHeight: 2;"
            + " tab.underlineColor: $Component.accentColor;"
            + " tab.selectedBackground: fade($Component.accentColor,10%);"
            + " tab.hoverBackground: fade($Component.accentColor,6%);";

    private final Map<Workspace, JToggleButton> buttons = new EnumMap<>(Workspace.class);

    WorkspaceNavigation(Consumer<Workspace> listener) {
        // Tabs sit left-aligned, 2 px apart, with no vertical gap.
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(false);
        ButtonGroup group = new ButtonGroup();
        // Tab order follows the enum declaration order.
        for (Workspace workspace : Workspace.values()) {
            JToggleButton button = new JToggleButton(workspace.label());
            button.putClientProperty("JButton.buttonType", "tab");
            button.putClientProperty("FlatLaf.style", STYLE);
            // Clicking a tab leaves keyboard focus where it was, and tabs are skipped by focus
            // traversal.
            button.setFocusable(false);
            button.setToolTipText(workspace.tooltip());
            // Fires on every click, including a click on the already selected tab.
            button.addActionListener(e -> listener.accept(workspace));
            group.add(button);
            buttons.put(workspace, button);
            add(button);
        }
    }

    /** Selects the button of the workspace without firing its action. */
    void select(Workspace workspace) {
        JToggleButton button = buttons.get(workspace);
        if (button != null) {
            // setSelected fires no ActionEvent, so the listener is not called; an unknown
            // workspace is ignored.
            button.setSelected(true);
        }
    }

    JToggleButton button(Workspace workspace) {
        return buttons.get(workspace);
    }
}
