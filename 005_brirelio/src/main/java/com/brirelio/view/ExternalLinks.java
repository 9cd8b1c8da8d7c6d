package com.brirelio.view;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import javax.swing.JComponent;
import javax.swing.JLabel;

import com.brirelio.view.custom.Links;
import com.brirelio.view.i18n.Ui;

/** Opens web pages, mail links, files and folders with the desktop's programs. */
public final class ExternalLinks {

    private ExternalLinks() {
    }

    /** Opens a web or mailto address; says so in a dialog when the desktop can't. */
    public static void open(String url, Component parent) {
        try {
            URI uri = URI.create(url);
            if (url.startsWith("mailto:") && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                Desktop.getDesktop().mail(uri);
            } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
            } else {
                throw new UnsupportedOperationException();
            }
        } catch (Exception e) {
            AppDialogs.show(parent, Ui.t("link.failed.title"), Ui.t("link.failed.message", url), AppDialogs.Kind.WARNING);
        }
    }

    /** Opens a file with its default program. */
    public static void openFile(File file, Component parent) {
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            AppDialogs.show(parent, Ui.t("link.failed.title"), Ui.t("link.failed.message", file.getPath()),
                    AppDialogs.Kind.WARNING);
        }
    }

    /** Shows a file in its folder, or opens a folder. */
    public static void showInFolder(File file, Component parent) {
        try {
            if (!file.isDirectory() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
                Desktop.getDesktop().browseFileDirectory(file);
            } else {
                Desktop.getDesktop().open(file.isDirectory() ? file : file.getAbsoluteFile().getParentFile());
            }
        } catch (Exception e) {
            AppDialogs.show(parent, Ui.t("link.failed.title"), Ui.t("link.failed.message", file.getPath()),
                    AppDialogs.Kind.WARNING);
        }
    }

    /** A clickable text that opens {@code url}. */
    public static JComponent link(String text, String url) {
        JLabel label = new JLabel(text);
        label.setToolTipText(url);
        Links.asLink(label);
        label.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                open(url, label);
            }
        });
        return label;
    }
}
