package com.brirelio.view.main;

import com.brirelio.view.SvgIcons;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.WrappingLabel;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Primitives shared by the launch pages: the titled page frame and its
 * bordered card rows carrying one action button each.
 */
final class LaunchCards {

    /** Cap on the width of the page content. */
    private static final int MAX_WIDTH = 760;

    private LaunchCards() {}

    /**
     * Page frame with a bold title and a grey subtitle. Cards are appended
     * with {@link #addCard(JPanel, JComponent)}, both cap-clamped.
     */
    static JPanel page(String heading, String subtitle) {
        // Rows are title, subtitle, then cards: 4 px under the title and 18 px before the first
        // card. The single centred growing column keeps rows capped at MAX_WIDTH centred when the
        // page is wider.
        JPanel page = new JPanel(new MigLayout(
                "insets 28 24 24 24, wrap 1, fillx", "[grow,center]", "[]4[]18[]"));
        page.setOpaque(false);
        JLabel title = new JLabel(heading);
        title.putClientProperty("FlatLaf.style", "font: +5 bold;");
        page.add(title, "growx, wmax " + MAX_WIDTH);
        JLabel description = new JLabel(subtitle);
        description.putClientProperty("FlatLaf.style",
                "foreground: $Label.disabledForeground;");
        page.add(description, "growx, wmax " + MAX_WIDTH);
        return page;
    }

    /** A full-width card row on the page, capped at {@link #MAX_WIDTH}. */
    static void addCard(JPanel page, JComponent card) {
        page.add(card, "growx, wmax " + MAX_WIDTH + ", gapbottom 12");
    }

    /**
     * A launch row: an optional icon column, the title above the description
     * in the middle, and the given action button on the right, sized to its
     * preferred width.
     */
    static JPanel card(String iconName, String title, String description,
                       JButton action, ActionListener onAction) {
        // fillx spreads the text column's growing width to the card edges.
        JPanel card = Cards.createCard(new MigLayout(
                "insets 16 18 16 18, fillx",
                iconName == null ? "[grow,fill]16[]" : "[]14[grow,fill]16[]",
                "[]4[]"));
        if (iconName != null) {
            // Swing calls updateUI from the constructor and on every look-and-feel change, so the
            // SVG icon is fetched again after each switch with no separate setIcon.
            JLabel icon = new JLabel() {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setIcon(SvgIcons.toolbarIcon(iconName));
                }
            };
            icon.setVerticalAlignment(SwingConstants.TOP);
            card.add(icon, "spany 2, aligny top, gaptop 2");
        }
        JLabel titleLabel = new JLabel(title);
        titleLabel.putClientProperty("FlatLaf.style", "font: +2 bold;");
        card.add(titleLabel);
        // The listener goes on the caller's button, so passing the same button twice registers the
        // handler twice.
        action.addActionListener(onAction);
        // w pref! pins the button to its preferred width, which is the group-wide width when it
        // comes from equalWidthButtons.
        card.add(action, "spany 2, aligny center, w pref!, wrap");
        // The description wraps under the title; wmin 0 lets it shrink with
        // the column instead of pushing the button aside.
        JLabel text = new WrappingLabel();
        // The description is inserted as HTML markup, so any '<' or '&' in the text is read as
        // markup.
        text.setText("<html>" + description + "</html>");
        text.putClientProperty("FlatLaf.style",
                "foreground: $Label.disabledForeground;");
        card.add(text, "wmin 0");
        return card;
    }

    /**
     * Creates buttons that all report the preferred width of the widest one
     * in the group, so an action row looks balanced whatever the translation.
     * An explicitly set preferred size wins. Each button recomputes the
     * widest label whenever its preferred size is asked for, so later
     * {@code setText} calls are honoured.
     */
    static JButton[] equalWidthButtons(String... labels) {
        // Every button reads this list when sized, so the group width covers every label in the
        // array.
        List<JButton> group = new ArrayList<>();
        for (String label : labels) {
            group.add(new JButton(label) {
                @Override
                public Dimension getPreferredSize() {
                    // An explicit setPreferredSize wins over the group width.
                    Dimension size = super.getPreferredSize();
                    if (isPreferredSizeSet()) {
                        return size;
                    }
                    // Asking the UI delegate instead of other.getPreferredSize() avoids
                    // re-entering this override on every member, which would recurse forever.
                    // Example: labels 80 and 120 px wide both report 120.
                    for (JButton other : group) {
                        size.width = Math.max(size.width,
                                other.getUI().getPreferredSize(other).width);
                    }
                    return size;
                }
            });
        }
        return group.toArray(new JButton[0]);
    }
}
