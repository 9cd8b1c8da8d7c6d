package com.brirelio.pro.collections.ui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * A page that takes the width of the scroll pane around it, so its content wraps instead of
 * scrolling sideways, and scrolls vertically when taller than the view.
 */
public class ResponsivePage extends JPanel implements Scrollable {

    public ResponsivePage(LayoutManager layout) {
        super(layout);
    }

    /** A borderless vertical scroll pane around {@code page}. */
    public static JScrollPane scrollPane(ResponsivePage page) {
        JScrollPane scroll = new JScrollPane(page, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        return scroll;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return Math.max(16, visibleRect.height - 32);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Fills a taller view; scrolls once the content needs more than the view's height.
        return getParent() != null && getParent().getHeight() > getPreferredSize().height;
    }
}
