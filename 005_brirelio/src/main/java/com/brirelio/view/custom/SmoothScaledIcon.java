package com.brirelio.view.custom;

import com.formdev.flatlaf.util.HiDPIUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Square icon that paints an image at the device's physical pixel size (via
 * {@link HiDPIUtils#paintAtScale1x paintAtScale1x}), using a copy of the source scaled with
 * {@link Image#SCALE_SMOOTH smooth scaling} to exactly that size.
 */
public final class SmoothScaledIcon implements Icon {

    private final Image source;
    private final int size;
    /**
     * Holds only the copy for the most recent size. A window moving between screens of different
     * scale rebuilds it on each size switch.
     */
    private Image variant;

    public SmoothScaledIcon(Image source, int size) {
        this.source = source;
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Width and height are physical pixels. For example, size 16 at 150% scaling paints a
        // 24×24 image.
        HiDPIUtils.paintAtScale1x((Graphics2D) g, x, y, size, size, (g2, xx, yy, width, height, scale) ->
                g2.drawImage(variant(width, height), xx, yy, null));
    }

    /** The source pre-scaled (smoothly) to the given physical-pixel size, cached for the last size. */
    Image variant(int width, int height) {
        if (variant == null || variant.getWidth(null) != width || variant.getHeight(null) != height) {
            // ImageIcon waits for the scaled image to load, so the getWidth and getHeight checks
            // above see real sizes rather than -1.
            variant = new ImageIcon(source.getScaledInstance(width, height, Image.SCALE_SMOOTH)).getImage();
        }
        return variant;
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
