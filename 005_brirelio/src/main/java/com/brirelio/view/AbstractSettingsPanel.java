package com.brirelio.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base of the settings forms (debtor, creditor, initiating party): a two-column grid of labels
 * and fields, each field with an error line under it that shows only when set.
 */
public abstract class AbstractSettingsPanel extends JPanel {

    private int nextRow;

    protected AbstractSettingsPanel() {
        setOpaque(false);
        setLayout(new GridBagLayout());
    }

    protected static GridBagConstraints labelConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(4, 0, 4, 12);
        return c;
    }

    protected static GridBagConstraints fieldConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 0, 4, 0);
        return c;
    }

    protected static GridBagConstraints errorConstraints() {
        GridBagConstraints c = fieldConstraints();
        c.insets = new Insets(0, 0, 4, 0);
        return c;
    }

    /** An error line: error colour, hidden while empty. */
    protected static void configureErrorLabel(JLabel label) {
        label.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        label.setVisible(false);
    }

    /** Shows {@code message} under the field and outlines the field as an error. */
    protected static void applyError(JComponent field, JLabel label, String message) {
        field.putClientProperty("JComponent.outline", "error");
        label.setText(message);
        label.setVisible(true);
    }

    protected static void clearError(JComponent field, JLabel label) {
        field.putClientProperty("JComponent.outline", null);
        label.setText("");
        label.setVisible(false);
    }

    /** Adds a labelled field and its error line on the next rows. */
    protected void addField(String label, JTextField field, JLabel error) {
        configureErrorLabel(error);
        GridBagConstraints l = labelConstraints();
        GridBagConstraints f = fieldConstraints();
        GridBagConstraints e = errorConstraints();
        l.gridy = nextRow;
        f.gridy = nextRow;
        e.gridy = nextRow + 1;
        add(new JLabel(label), l);
        add(field, f);
        add(error, e);
        nextRow += 2;
    }
}
