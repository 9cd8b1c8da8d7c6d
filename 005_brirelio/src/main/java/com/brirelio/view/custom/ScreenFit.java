package com.brirelio.view.custom;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/** Keeps a packed window inside the usable area of its screen. */
public final class ScreenFit {

    private ScreenFit() {
    }

    /** Shrinks the window to the screen's usable area (taskbars excluded) and moves it fully onto it. */
    public static void fit(Window window) {
        GraphicsConfiguration config = window.getGraphicsConfiguration();
        if (config == null) {
            return;
        }
        Rectangle area = config.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
        area = new Rectangle(area.x + insets.left, area.y + insets.top,
                area.width - insets.left - insets.right, area.height - insets.top - insets.bottom);
        Rectangle bounds = window.getBounds();
        bounds.width = Math.min(bounds.width, area.width);
        bounds.height = Math.min(bounds.height, area.height);
        bounds.x = Math.max(area.x, Math.min(bounds.x, area.x + area.width - bounds.width));
        bounds.y = Math.max(area.y, Math.min(bounds.y, area.y + area.height - bounds.height));
        window.setBounds(bounds);
    }
}
