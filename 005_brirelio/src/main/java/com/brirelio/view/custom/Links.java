package com.brirelio.view.custom;

import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JLabel;

/** Labels and buttons that look and feel like hyperlinks. */
public final class Links {

    private Links() {
    }

    /** Gives a label the link colour and the hand cursor; the caller adds the click handler. */
    public static void asLink(JLabel label) {
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (label.getClientProperty("FlatLaf.style") == null) {
            label.putClientProperty("FlatLaf.style", "foreground: $Component.linkColor;");
        }
    }

    /** A borderless button drawn as link text. */
    public static JButton linkButton(String text) {
        JButton button = new JButton(text);
        button.putClientProperty("JButton.buttonType", "borderless");
        button.putClientProperty("FlatLaf.style", "foreground: $Component.linkColor; margin: 0,0,0,0;");
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }
}
