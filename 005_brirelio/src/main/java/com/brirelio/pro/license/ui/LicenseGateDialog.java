/*
 * Shows one modal licence-gate screen and reports which action the user picked. contentFor turns a
 * LicenseGate.Screen into a title, a message, a primary choice, an optional secondary choice and
 * link choices. The constructor lays these out, and choose opens the dialog and blocks until it is
 * disposed, then reads the choice field. Every button stores its value and disposes the dialog.
 * Closing the window or pressing Escape disposes it without storing anything, so the result stays
 * QUIT.
 */
package com.brirelio.pro.license.ui;

import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Each instance serves one showing: button listeners write choice on the event thread, and choose
 * reads it after setVisible returns.
 */
final class LicenseGateDialog extends JDialog {

    /** The title, the message and the buttons of one gate screen. */
    static final class Content {
        final String title;
        final String message;
        /** The default action, placed rightmost. */
        final LicenseGate.Choice primary;
        /** An optional neutral action placed to the left of the primary one. */
        final LicenseGate.Choice secondary;
        /** Secondary exits, rendered as links at the left of the row. */
        final List<LicenseGate.Choice> links;

        Content(final String title, final String message,
                final LicenseGate.Choice primary, final LicenseGate.Choice secondary,
                final LicenseGate.Choice... links) {
            this.title = title;
            this.message = message;
            this.primary = primary;
            this.secondary = secondary;
            // With no trailing arguments this is an empty list, and createButtonsRow adds no link
            // buttons.
            this.links = Arrays.asList(links);
        }
    }

    /**
     * Starts as QUIT so that every exit other than a button click reports Quit.
     */
    private LicenseGate.Choice choice = LicenseGate.Choice.QUIT;

    /** Shows the gate modally and returns what was chosen ({@link LicenseGate.Choice#QUIT} on close). */
    static LicenseGate.Choice choose(final Window owner, final LicenseGate.Screen screen) {
        final LicenseGateDialog dialog = new LicenseGateDialog(owner, contentFor(screen));
        // On an application-modal dialog this call blocks until dispose runs, so choice holds its
        // final value on the next line.
        dialog.setVisible(true);
        return dialog.choice;
    }

    /** The message and the buttons of each moment of the flow. */
    static Content contentFor(final LicenseGate.Screen screen) {
        // The default branch covers every screen not named above. For example, WELCOME gives Start
        // trial as the primary button, Enter key as the middle button and a single Buy link.
        switch (screen) {
            case WELCOME:
                return new Content(Ui.t("trial.welcome.title"),
                        Ui.t("trial.welcome.message"),
                        LicenseGate.Choice.START_TRIAL,
                        LicenseGate.Choice.ENTER_KEY,
                        LicenseGate.Choice.BUY);
            case TRIAL_EXPIRED:
                return new Content(Ui.t("trial.expired.title"),
                        Ui.t("trial.expired.message"),
                        LicenseGate.Choice.BUY,
                        LicenseGate.Choice.ENTER_KEY,
                        LicenseGate.Choice.LOCAL_DATA);
            case TRIAL_UNVERIFIED:
                return new Content(Ui.t("trial.unverified.title"),
                        Ui.t("trial.unverified.message"),
                        LicenseGate.Choice.ENTER_KEY,
                        LicenseGate.Choice.BUY,
                        LicenseGate.Choice.LOCAL_DATA,
                        LicenseGate.Choice.CONTACT_SUPPORT);
            default:
                return new Content(Ui.t("trial.consumed.title"),
                        Ui.t("trial.consumed.message"),
                        LicenseGate.Choice.ENTER_KEY,
                        LicenseGate.Choice.BUY,
                        LicenseGate.Choice.LOCAL_DATA);
        }
    }

    /**
     * Any choice not listed here, QUIT included, gets the Quit label.
     */
    static String label(final LicenseGate.Choice choice) {
        switch (choice) {
            case START_TRIAL: return Ui.t("license.choice.startTrial");
            case ENTER_KEY: return Ui.t("license.choice.enterKey");
            case BUY: return Ui.t("license.choice.buy");
            case LOCAL_DATA: return Ui.t("license.choice.localData");
            case CONTACT_SUPPORT: return Ui.t("license.choice.contactSupport");
            case CHECK_AGAIN: return Ui.t("license.choice.checkAgain");
            default: return Ui.t("license.choice.quit");
        }
    }

    LicenseGateDialog(final Window owner, final Content content) {
        // Application modality blocks input to every other window of the application while the
        // gate is shown.
        super(owner, "SEPA Generator Pro", Dialog.ModalityType.APPLICATION_MODAL);
        // Closing the window leaves the default choice, Quit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // One growing column, one component per row, with 10 and 18 pixel gaps between the title,
        // message and button rows.
        final JPanel panel = new JPanel(new MigLayout(
                "insets 22 24 18 24, fillx, wrap 1", "[grow,fill]", "[]10[]18[]"));

        final JLabel title = new JLabel(content.title);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 17f));
        panel.add(title);

        // Wrap the message so it respects the window width instead of stretching it.
        final JLabel message = new JLabel(
                "<html><div style='width:400px'>" + content.message + "</div></html>");
        panel.add(message);

        panel.add(createButtonsRow(content), "growx");

        setContentPane(panel);
        // Escape disposes exactly like the close box, leaving choice at QUIT.
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);

        // pack has to run first so that getWidth and getHeight return the laid-out size used as
        // the minimum.
        pack();
        // Never below the packed size.
        setMinimumSize(new Dimension(getWidth(), getHeight()));
        setResizable(false);
        setLocationRelativeTo(owner);
        com.brirelio.view.custom.ScreenFit.fit(this);
    }

    /** Secondary links to the left, a neutral Quit, the optional middle action, the primary one on the right. */
    private javax.swing.JComponent createButtonsRow(final Content content) {
        final JPanel row = new JPanel(new MigLayout("insets 0, gapx 8", "", "[]"));
        row.setOpaque(false);
        for (LicenseGate.Choice link : content.links) {
            row.add(linkButton(link), "gapright 4");
        }
        // The growing spacer pushes Quit and the action buttons to the right edge and keeps the
        // links at the left.
        row.add(new JLabel(), "growx, pushx"); // spacer
        // Quit is added on every screen, whatever the content asks for.
        row.add(choiceButton(LicenseGate.Choice.QUIT));
        if (content.secondary != null) {
            row.add(choiceButton(content.secondary));
        }
        final JButton primary = choiceButton(content.primary);
        row.add(primary);
        // Enter activates the primary button, which makes it the keyboard default.
        getRootPane().setDefaultButton(primary);
        return row;
    }

    /** A choice rendered as a borderless link. */
    private JButton linkButton(final LicenseGate.Choice value) {
        final JButton link = choiceButton(value);
        // A look-and-feel style hint that draws the button without a border, so it reads as a
        // link.
        link.putClientProperty("JButton.buttonType", "borderless");
        link.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        link.setForeground(UIManager.getColor("Component.accentColor"));
        return link;
    }

    private JButton choiceButton(final LicenseGate.Choice value) {
        final JButton button = new JButton(label(value));
        // The value is stored before dispose, because dispose is what lets choose return and read
        // it.
        button.addActionListener(e -> {
            choice = value;
            dispose();
        });
        return button;
    }
}
