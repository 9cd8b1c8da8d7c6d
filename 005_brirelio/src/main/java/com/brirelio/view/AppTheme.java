package com.brirelio.view;

import java.awt.Color;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;

/**
 * The light or dark FlatLaf look, remembered in the preferences, with the {@code App.*} colours
 * the views read from {@link UIManager}.
 */
public final class AppTheme {

    public enum Mode { LIGHT, DARK }

    private static final String KEY = "mode";

    private static Mode current = Mode.LIGHT;

    private AppTheme() {
    }

    public static Mode getCurrentMode() {
        return current;
    }

    /** Installs the remembered mode; call before the first window is built. */
    public static void install() {
        Mode mode = Mode.LIGHT;
        try {
            mode = Mode.valueOf(preferences().get(KEY, Mode.LIGHT.name()));
        } catch (RuntimeException ignored) {
            // an unreadable or unknown value keeps the light mode
        }
        apply(mode);
    }

    /** Switches every open window to {@code mode} and remembers it. */
    public static void selectMode(Mode mode) {
        if (mode == null) {
            return;
        }
        apply(mode);
        FlatLaf.updateUI();
        for (Window window : Window.getWindows()) {
            window.repaint();
        }
        try {
            preferences().put(KEY, mode.name());
        } catch (RuntimeException ignored) {
            // the choice just won't persist
        }
    }

    private static void apply(Mode mode) {
        boolean dark = mode == Mode.DARK;
        FlatLaf.setup(dark ? new FlatDarkLaf() : new FlatLightLaf());
        current = mode;
        UIManager.put("App.successColor", new Color(dark ? 0x4CAF6A : 0x1E8E3E));
        UIManager.put("App.errorColor", new Color(dark ? 0xE5675E : 0xC62828));
        UIManager.put("App.warningColor", new Color(dark ? 0xE0A040 : 0xB26A00));
        UIManager.put("App.infoColor", new Color(dark ? 0x5FA8E8 : 0x1F6FB2));
        UIManager.put("App.cardBackground", new Color(dark ? 0x34373B : 0xFFFFFF));
        UIManager.put("App.tileBackground", new Color(dark ? 0x2F3235 : 0xF5F7FA));
        UIManager.put("App.cardBorderColor", new Color(dark ? 0x4A4E52 : 0xDADDE2));
    }

    private static Preferences preferences() {
        return AppEdition.preferences("appearance");
    }
}
