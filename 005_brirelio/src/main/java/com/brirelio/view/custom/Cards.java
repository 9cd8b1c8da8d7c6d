package com.brirelio.view.custom;

import java.awt.Color;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import com.formdev.flatlaf.ui.FlatLineBorder;

/** Rounded, bordered cards in the theme's {@code App.cardBackground} / {@code App.cardBorderColor}. */
public final class Cards {

    private Cards() {
    }

    /** A card panel that keeps its look across theme switches. */
    public static JPanel createCard(LayoutManager layout) {
        JPanel card = new JPanel(layout) {
            @Override
            public void updateUI() {
                super.updateUI();
                refreshCardAppearance(this);
            }
        };
        card.putClientProperty("FlatLaf.style", "arc:16");
        refreshCardAppearance(card);
        return card;
    }

    /** Applies the current theme's card background and border; call again after a theme switch. */
    public static void refreshCardAppearance(JComponent card) {
        Color background = UIManager.getColor("App.cardBackground");
        if (background != null) {
            card.setBackground(background);
            card.setOpaque(true);
        }
        Color border = UIManager.getColor("App.cardBorderColor");
        if (border == null) {
            border = UIManager.getColor("Component.borderColor");
        }
        if (border != null) {
            card.setBorder(roundedBorder(border, 16));
        }
    }

    /** A one-pixel rounded line border. */
    public static Border roundedBorder(Color color, int arc) {
        return new FlatLineBorder(new Insets(1, 1, 1, 1), color, 1f, arc);
    }
}
