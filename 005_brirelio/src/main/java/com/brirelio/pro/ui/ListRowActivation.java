package com.brirelio.pro.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;

/**
 * Gives a {@link JList} a shared "open this row" convention: a <b>double-click</b>
 * and the <b>Enter</b> key on the selection both run the given action.
 *
 * <p>The action only runs when a row is actually selected, so an empty list (or a
 * double-click with no selection) is inert.
 */
final class ListRowActivation {

    private static final String ACTION_KEY = "activateSelectedRow";

    private ListRowActivation() {
    }

    /**
     * Installs double-click and Enter activation on {@code list}, running
     * {@code onActivate} for the current selection.
     */
    static void install(final JList<?> list, final Runnable onActivate) {
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only an exact count of 2 triggers, so a third rapid click does not run the
                // action again. Consumed events are skipped so another listener can claim the
                // double-click.
                if (e.getClickCount() == 2 && !e.isConsumed()
                        && list.getSelectedValue() != null) {
                    onActivate.run();
                }
            }
        });
        // WHEN_FOCUSED means Enter acts only while the list has focus. This binding replaces any
        // Enter binding in that input map.
        list.getInputMap(JComponent.WHEN_FOCUSED)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTION_KEY);
        list.getActionMap().put(ACTION_KEY, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (list.getSelectedValue() != null) {
                    onActivate.run();
                }
            }
        });
    }
}
