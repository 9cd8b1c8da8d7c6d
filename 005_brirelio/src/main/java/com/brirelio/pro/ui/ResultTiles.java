package com.brirelio.pro.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.brirelio.view.SvgIcons;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.WrappingLabel;

import net.miginfocom.swing.MigLayout;

/** The header and the status tiles of the XML tools' result dialogs. */
final class ResultTiles {

    private ResultTiles() {
    }

    /** The file name in bold with a muted line (format, counts) below. */
    static JPanel header(String fileName, String meta) {
        JPanel header = new JPanel(new MigLayout("insets 0, wrap 1, gapy 2", "[grow,fill]"));
        header.setOpaque(false);
        JLabel name = new JLabel(fileName);
        name.putClientProperty("FlatLaf.style", "font: +2 bold;");
        header.add(name);
        if (meta != null && !meta.isEmpty()) {
            JLabel line = new JLabel(meta);
            line.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
            header.add(line);
        }
        return header;
    }

    /**
     * One checked dimension: its name, a coloured icon and status, and the detail text.
     */
    static JPanel tile(String dimension, String iconName, String colorKey, String status, String detail) {
        JPanel tile = new JPanel(new MigLayout("insets 10 12 10 12, wrap 2, gapy 4", "[]12[grow,fill]"));
        tile.setBackground(UIManager.getColor("App.tileBackground"));
        tile.setBorder(Cards.roundedBorder(UIManager.getColor("App.cardBorderColor"), 10));
        JLabel name = new JLabel(dimension);
        name.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
        JLabel state = new JLabel(status, SvgIcons.linkIcon(iconName, colorKey), JLabel.LEADING);
        state.putClientProperty("FlatLaf.style", "font: bold; foreground: $" + colorKey + ";");
        tile.add(name);
        tile.add(state);
        if (detail != null && !detail.isEmpty()) {
            JLabel text = new WrappingLabel();
            text.setText("<html>" + detail.replace("&", "&amp;").replace("<", "&lt;").replace("&lt;br>", "<br>") + "</html>");
            tile.add(text, "skip, wmin 0");
        }
        return tile;
    }
}
