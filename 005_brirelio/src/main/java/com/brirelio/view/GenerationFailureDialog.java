package com.brirelio.view;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import net.miginfocom.swing.MigLayout;

/** Title and content of the dialog shown when a file could not be generated. */
public final class GenerationFailureDialog {

    private GenerationFailureDialog() {
    }

    public static String title() {
        return Ui.t("generation.failure.title");
    }

    public static String headlineFor(boolean directDebit) {
        return Ui.t(directDebit ? "generation.failure.headline.directDebit" : "generation.failure.headline.creditTransfer");
    }

    /** The headline in bold, the reason below, and a pointer to the report when one was written. */
    public static Object buildContent(String headline, String message, boolean reportAvailable) {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 1, gapy 6", "[380:440:560,fill]"));
        panel.setOpaque(false);
        JLabel title = new JLabel(headline);
        title.putClientProperty("FlatLaf.style", "font: bold;");
        panel.add(title);
        if (message != null && !message.isBlank()) {
            JLabel reason = new WrappingLabel();
            reason.setText("<html>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</html>");
            panel.add(reason, "wmin 0");
        }
        if (reportAvailable) {
            panel.add(new JLabel(Ui.t("generation.failure.reportHint")));
        }
        return panel;
    }
}
