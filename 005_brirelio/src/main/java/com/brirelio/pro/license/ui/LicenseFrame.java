package com.brirelio.pro.license.ui;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import com.brirelio.pro.license.ProLicensing;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import net.miginfocom.swing.MigLayout;

/** The licence window opened from the header's {@link LicenseIndicator}: a {@link LicensePanel} and Close. */
public final class LicenseFrame extends JDialog {

    /** {@code exitApplication} runs when the licence is removed here, which ends the session. */
    public LicenseFrame(Window owner, Runnable exitApplication) {
        super(owner, Ui.t("license.frame.title"), Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel content = new JPanel(new MigLayout("insets 20, fillx, wrap 1, gapy 14", "[grow,fill]"));
        JPanel card = Cards.createCard(new MigLayout("insets 16, fillx, wrap 1", "[grow,fill]"));
        JLabel heading = new JLabel(Ui.t("license.frame.heading"));
        heading.putClientProperty("FlatLaf.style", "font: +2 bold;");
        card.add(heading);
        card.add(new LicensePanel(ProLicensing.service(), ProLicensing.trial(), exitApplication), "gaptop 8");
        content.add(card);
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        content.add(close, "alignx right, growx 0");
        setContentPane(content);
        getRootPane().setDefaultButton(close);
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
        ScreenFit.fit(this);
        setLocationRelativeTo(owner);
    }
}
