package com.brirelio.view;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.UiLanguage;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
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

/**
 * Dialog letting the user pick the UI language: a card with a title, a subtitle and one radio
 * button per language, and a Close button below.
 *
 * <p>The dialog does not restart the application. Choosing a language immediately persists it
 * (it becomes the language used on the <em>next</em> startup) and shows an inline note; this
 * note is hidden when the chosen language matches the running one.</p>
 *
 * <p>The dialog is application-modal and centred on its {@code parent}.</p>
 */
public class LanguageDialog extends JDialog {

    /**
     * Kept as a field so that choose() can update the note after the card is built. Its text and
     * visibility are always set together in updateRestartNote.
     */
    private final JLabel restartNote = new JLabel();

    public LanguageDialog(Window parent) {
        super(parent, Ui.t("language.dialog.title"), Dialog.ModalityType.APPLICATION_MODAL);
        // The dialog is disposed rather than hidden, so each opening builds a fresh instance.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel content = new JPanel(new MigLayout(
                "insets 20, fillx, wrap 1, gapy 14",
                "[grow,fill]",
                "[]"));

        content.add(createLanguageCard(), "growx");
        content.add(createButtonsRow(), "growx");

        setContentPane(content);

        // Pressing Escape anywhere in the dialog closes it (when no focused control consumes it
        // first), like a native dialog.
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Packing happens before centring, so setLocationRelativeTo works with the final size.
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    /**
     * The note to show under the selection: a "restart the application" nudge written in
     * {@code chosen}'s own language, or {@code null} when there is nothing to change
     * ({@code chosen} is {@code null} or already the running language).
     */
    static String restartNote(UiLanguage chosen, UiLanguage running) {
        // UiLanguage is an enum, so == compares constants. A null choice and a choice equal to the
        // running language both mean no note.
        if (chosen == null || chosen == running) {
            return null;
        }
        // The note is looked up in the chosen language, not the running one, so it reads in the
        // language the user just picked.
        return Ui.in(chosen).t("language.dialog.restart", "SEPA Generator Pro");
    }

    private JComponent createLanguageCard() {
        JPanel card = Cards.createCard(new MigLayout("fillx, insets 16, wrap 1", "[grow,fill]", "[]2[]10[]10[]"));

        JLabel heading = new JLabel(Ui.t("language.dialog.heading"));
        heading.setFont(heading.getFont().deriveFont(Font.BOLD, 14f));
        JLabel subtitle = new JLabel(Ui.t("language.dialog.subtitle"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        // One radio per language, labelled with the language's own name (its endonym).
        JPanel choices = new JPanel(new MigLayout("insets 0, wrap 1, gapy 4", "[]", "[]"));
        choices.setOpaque(false);
        ButtonGroup group = new ButtonGroup();
        // This is the saved choice, or the running language if none is saved. A saved but not yet
        // applied language is preselected, and its note shows on opening.
        UiLanguage current = LanguageSettings.chosenLanguage();
        for (UiLanguage language : UiLanguage.values()) {
            JRadioButton radio = new JRadioButton(language.endonym());
            radio.setOpaque(false);
            radio.setSelected(language == current);
            // Fires only on user clicks, not on setSelected above, so building the dialog never
            // saves. Re-clicking the selected radio saves the same tag again.
            radio.addActionListener(e -> choose(language));
            group.add(radio);
            choices.add(radio);
        }

        card.add(heading);
        card.add(subtitle);
        card.add(choices, "growx");
        // With hidemode 3, the hidden note takes no space, so pack() leaves no empty gap.
        card.add(restartNote, "growx, hidemode 3");
        // Sets the note before the constructor's pack(), so the first size already accounts for
        // it.
        updateRestartNote(current);
        return card;
    }

    /** Persists the newly selected language (applies on the next startup) and refreshes the note. */
    private void choose(UiLanguage language) {
        LanguageSettings.saveChoice(language);
        updateRestartNote(language);
        // The note may appear, disappear or change length, so refit the dialog to it.
        pack();
    }

    private void updateRestartNote(UiLanguage chosen) {
        String note = restartNote(chosen, I18n.language());
        restartNote.setText(note == null ? "" : note);
        restartNote.setVisible(note != null);
    }

    private JComponent createButtonsRow() {
        JPanel row = new JPanel(new MigLayout("insets 0", "[grow][]", "[]"));
        row.setOpaque(false);

        JButton closeButton = new JButton(Ui.t("common.close"));
        closeButton.addActionListener(e -> dispose());

        // The empty growing label pushes Close to the right edge.
        row.add(new JLabel(), "growx, pushx");
        row.add(closeButton);

        // Close is the only button, so Enter closes the dialog.
        getRootPane().setDefaultButton(closeButton);
        return row;
    }
}
