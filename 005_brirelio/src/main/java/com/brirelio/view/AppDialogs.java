package com.brirelio.view;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Message, confirmation, prompt and choice dialogs with the application's coloured icons. */
public final class AppDialogs {

    /** What a dialog reports; picks the icon and its colour. */
    public enum Kind {
        INFO("info.svg", "App.infoColor", JOptionPane.INFORMATION_MESSAGE),
        SUCCESS("circle-check.svg", "App.successColor", JOptionPane.INFORMATION_MESSAGE),
        WARNING("triangle-alert.svg", "App.warningColor", JOptionPane.WARNING_MESSAGE),
        ERROR("circle-x.svg", "App.errorColor", JOptionPane.ERROR_MESSAGE);

        private final String icon;
        private final String colorKey;
        final int messageType;

        Kind(String icon, String colorKey, int messageType) {
            this.icon = icon;
            this.colorKey = colorKey;
            this.messageType = messageType;
        }

        public Icon icon() {
            return SvgIcons.dialogIcon(icon, colorKey);
        }
    }

    private AppDialogs() {
    }

    /** A message with one OK button; {@code message} is text or a component. */
    public static void show(Component parent, String title, Object message, Kind kind) {
        JOptionPane.showMessageDialog(parent, message, title, kind.messageType, kind.icon());
    }

    /** A question with the {@link JOptionPane} option type; returns the chosen option constant. */
    public static int confirm(Component parent, String title, Object message, Kind kind, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, kind.messageType, kind.icon());
    }

    /** A text prompt prefilled with {@code initial}; {@code null} when cancelled. */
    public static String prompt(Component parent, String title, Object message, Kind kind, String initial) {
        Object answer = JOptionPane.showInputDialog(parent, message, title, kind.messageType, kind.icon(), null, initial);
        return answer == null ? null : answer.toString();
    }

    /** One button per option; returns the chosen index, or -1 when the dialog is closed. */
    public static int showOptions(Component parent, String title, Object message, Kind kind,
            Object[] options, Object initial) {
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, kind.messageType,
                kind.icon(), options, initial);
    }
}
