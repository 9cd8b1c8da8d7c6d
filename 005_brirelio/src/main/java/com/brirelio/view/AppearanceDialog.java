/*
 * Modal dialog for choosing the light or dark theme. Each radio button applies its mode through
 * AppTheme.selectMode as soon as it is clicked, so there is no separate apply step. Escape, the
 * Close button and Enter (Close is the default button) only dispose the dialog.
 */
package com.brirelio.view;

import com.brirelio.view.custom.Cards;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.main.MainFrame;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class AppearanceDialog extends JDialog {

    public AppearanceDialog(final MainFrame parent) {
        super(parent, Ui.t("appearance.title"), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final JPanel content = new JPanel(new MigLayout("insets 20, fillx, wrap 1, gapy 14", "[grow,fill]", "[]"));
        content.add(createThemeCard(), "growx");
        content.add(createButtonsRow(), "growx");

        setContentPane(content);
        getRootPane().registerKeyboardAction(
                e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // pack runs before setLocationRelativeTo so the dialog already has its final size when it
        // is centred on the parent; setResizable then keeps that packed size.
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    private JComponent createThemeCard() {
        final JPanel card = Cards.createCard(new MigLayout("fillx, insets 16, wrap 1", "[grow,fill]", "[]2[]10[]"));

        final JLabel title = new JLabel(Ui.t("appearance.theme"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));

        final JLabel subtitle = new JLabel(Ui.t("appearance.theme.subtitle"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        final JPanel options = new JPanel(new MigLayout("insets 0, fillx", "[]16[]", "[]"));
        options.setOpaque(false);
        final JRadioButton light = new JRadioButton(Ui.t("appearance.theme.light"));
        final JRadioButton dark = new JRadioButton(Ui.t("appearance.theme.dark"));
        light.setOpaque(false);
        dark.setOpaque(false);
        // The group makes the two buttons mutually exclusive. setSelected fires no ActionEvent,
        // and the listeners are added afterwards anyway, so setting the initial state does not
        // call selectMode.
        final ButtonGroup group = new ButtonGroup();
        group.add(light);
        group.add(dark);

        // The initial selection mirrors the current mode: any mode other than DARK shows Light as
        // selected.
        final boolean isDark = AppTheme.getCurrentMode() == AppTheme.Mode.DARK;
        light.setSelected(!isDark);
        dark.setSelected(isDark);
        light.addActionListener(e -> AppTheme.selectMode(AppTheme.Mode.LIGHT));
        dark.addActionListener(e -> AppTheme.selectMode(AppTheme.Mode.DARK));

        options.add(light);
        options.add(dark);

        card.add(title);
        card.add(subtitle);
        card.add(options, "growx");
        return card;
    }

    private JComponent createButtonsRow() {
        final JPanel row = new JPanel(new MigLayout("insets 0", "[grow][]", "[]"));
        row.setOpaque(false);
        final JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        // The growing empty label pushes Close to the right edge.
        row.add(new JLabel(), "growx, pushx");
        row.add(close);
        // Making Close the root pane's default button lets Enter close the dialog.
        getRootPane().setDefaultButton(close);
        return row;
    }
}
