package com.brirelio.view;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIManager;

import com.formdev.flatlaf.extras.FlatSVGIcon;

/**
 * The SVG icons under {@code /com/brirelio/view/icons/}, drawn in black and tinted at paint time
 * with the colour of a {@link UIManager} key, so they follow the light or dark theme.
 */
public final class SvgIcons {

    private static final String FOLDER = "com/brirelio/view/icons/";

    private SvgIcons() {
    }

    /** 14 px, beside link text. */
    public static Icon linkIcon(String name, String colorKey) {
        return icon(name, 14, colorKey);
    }

    /** 32 px, in message dialogs. */
    public static Icon dialogIcon(String name, String colorKey) {
        return icon(name, 32, colorKey);
    }

    /** 20 px, in the foreground colour. */
    public static Icon toolbarIcon(String name) {
        return icon(name, 20, "Label.foreground");
    }

    private static Icon icon(String name, int size, String colorKey) {
        FlatSVGIcon icon = new FlatSVGIcon(FOLDER + name, size, size, SvgIcons.class.getClassLoader());
        icon.setColorFilter(new FlatSVGIcon.ColorFilter(color -> {
            Color themed = UIManager.getColor(colorKey);
            return themed != null ? themed : color;
        }));
        return icon;
    }
}
