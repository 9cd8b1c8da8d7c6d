/*
 * Swing form for the initiating party: an optional name row, then identifier, scheme and issuer
 * rows in a GridBagLayout, with error labels under the name and under the identifier block. The
 * scheme type combo box controls the scheme text field through updateSchemeField. getIdentifier
 * and setIdentifier translate between the form and an InitiatingPartyIdentifier, putting the
 * single scheme text into either the code slot or the proprietary slot. The constructor flag
 * decides whether the name row is laid out, but the name field is created either way.
 */
package com.brirelio.view;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.view.i18n.Ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editable initiating party — name plus optional identifier. Each optional
 * field carries a tooltip explaining what it is for.
 */
public class InitiatingPartyPanel extends AbstractSettingsPanel {

    /** The organisation-identifier scheme offered in the scheme selector. */
    enum SchemeType {
        /**
         * Declaration order matters: NONE comes first, so the combo box selects it initially.
         */
        NONE, CODE, PROPRIETARY;

        String label() {
            switch (this) {
                case CODE: return Ui.t("fileGenerator.party.scheme.code");
                case PROPRIETARY: return Ui.t("fileGenerator.party.scheme.proprietary");
                default: return Ui.t("fileGenerator.party.scheme.none");
            }
        }
    }

    private final JTextField nameField = new JTextField();
    private final JTextField identifierField = new JTextField();
    private final JComboBox<SchemeType> schemeTypeBox = new JComboBox<>(SchemeType.values());
    private final JTextField schemeField = new JTextField();
    private final JTextField issuerField = new JTextField();

    private final JLabel nameErrorLabel = new JLabel();
    private final JLabel identifierErrorLabel = new JLabel();

    /** Panel with the name field shown. */
    public InitiatingPartyPanel() {
        this(true);
    }

    /**
     * Panel without the name field, for the identifier only.
     */
    public static InitiatingPartyPanel identifierOnly() {
        return new InitiatingPartyPanel(false);
    }

    /**
     * The running counter assigns rows. With the name shown, name uses row 0 and its error row 1,
     * then identifier 2, scheme 3, issuer 4 and the identifier error 5. identifierOnly starts the
     * identifier at row 0 and ends with the error at row 3.
     */
    private InitiatingPartyPanel(final boolean includeName) {
        setOpaque(false);
        setLayout(new GridBagLayout());

        configureErrorLabel(nameErrorLabel);
        configureErrorLabel(identifierErrorLabel);

        // The same three constraint objects are reused for every row, with only gridy changed
        // before each add; this works because GridBagLayout keeps its own copy of the constraints
        // on add.
        final GridBagConstraints labelGbc = labelConstraints();
        final GridBagConstraints fieldGbc = fieldConstraints();
        final GridBagConstraints errorGbc = errorConstraints();
        int row = 0;

        if (includeName) {
            labelGbc.gridy = row;
            add(new JLabel(Ui.t("fileGenerator.party.name")), labelGbc);
            fieldGbc.gridy = row;
            add(nameField, fieldGbc);
            errorGbc.gridy = row + 1;
            add(nameErrorLabel, errorGbc);
            row += 2;
        }

        identifierField.putClientProperty("JTextField.placeholderText",
                Ui.t("fileGenerator.party.identifier.placeholder"));
        identifierField.setToolTipText(Ui.t("fileGenerator.party.identifier.tooltip"));
        labelGbc.gridy = row;
        add(new JLabel(Ui.t("fileGenerator.party.identifier")), labelGbc);
        fieldGbc.gridy = row;
        add(identifierField, fieldGbc);
        row++;

        schemeTypeBox.setToolTipText(Ui.t("fileGenerator.party.scheme.tooltip"));
        schemeTypeBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value,
                                                          final int index, final boolean isSelected,
                                                          final boolean cellHasFocus) {
                // Shows the localised label instead of the enum constant name; values that are not
                // a SchemeType pass through unchanged.
                final Object shown = value instanceof SchemeType ? ((SchemeType) value).label() : value;
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        });
        schemeTypeBox.addActionListener(e -> updateSchemeField());
        final JPanel schemeRow = new JPanel(new BorderLayout(6, 0));
        schemeRow.setOpaque(false);
        schemeRow.add(schemeTypeBox, BorderLayout.WEST);
        schemeRow.add(schemeField, BorderLayout.CENTER);
        labelGbc.gridy = row;
        add(new JLabel(Ui.t("fileGenerator.party.scheme")), labelGbc);
        fieldGbc.gridy = row;
        add(schemeRow, fieldGbc);
        row++;

        issuerField.putClientProperty("JTextField.placeholderText",
                Ui.t("fileGenerator.party.issuer.placeholder"));
        issuerField.setToolTipText(Ui.t("fileGenerator.party.issuer.tooltip"));
        labelGbc.gridy = row;
        add(new JLabel(Ui.t("fileGenerator.party.issuer")), labelGbc);
        fieldGbc.gridy = row;
        add(issuerField, fieldGbc);
        row++;

        errorGbc.gridy = row;
        add(identifierErrorLabel, errorGbc);

        // Aligns the scheme field with the initial selection, NONE, so the field starts disabled
        // and empty.
        updateSchemeField();
    }

    /** Enables the sub-scheme field only for CODE/PROPRIETARY and labels it accordingly. */
    private void updateSchemeField() {
        final Object type = schemeTypeBox.getSelectedItem();
        // Switching to NONE discards the typed scheme, so going back to CODE or PROPRIETARY starts
        // from an empty field. Switching directly between CODE and PROPRIETARY keeps the text.
        schemeField.setEnabled(type != SchemeType.NONE);
        if (type == SchemeType.NONE) {
            schemeField.setText("");
        }
        schemeField.putClientProperty("JTextField.placeholderText",
                type == SchemeType.CODE ? Ui.t("fileGenerator.party.scheme.code.placeholder")
                        : type == SchemeType.PROPRIETARY ? Ui.t("fileGenerator.party.scheme.proprietary.placeholder")
                        : null);
        // Repaints so the changed placeholder is drawn straight away.
        schemeField.repaint();
    }

    // Validation errors ---------------------------------------------------------------

    public void setNameError(final String message) {
        // Each error pair goes through the inherited applyError and clearError with its own field
        // and label, so name and identifier errors are set and cleared independently.
        applyError(nameField, nameErrorLabel, message);
    }

    public void clearNameError() {
        clearError(nameField, nameErrorLabel);
    }

    public void setIdentifierError(final String message) {
        applyError(identifierField, identifierErrorLabel, message);
    }

    public void clearIdentifierError() {
        clearError(identifierField, identifierErrorLabel);
    }

    public void clearAllErrors() {
        clearNameError();
        clearIdentifierError();
    }

    // State access ---------------------------------------------------

    @Override
    public String getName() {
        // getName and setName read and write the name field's text, even in identifierOnly panels
        // where that field is not shown.
        return nameField.getText();
    }

    @Override
    public void setName(final String name) {
        nameField.setText(name);
    }

    public InitiatingPartyIdentifier getIdentifier() {
        final Object type = schemeTypeBox.getSelectedItem();
        final String scheme = schemeField.getText();
        // The scheme text goes to the code slot for CODE, to the proprietary slot for PROPRIETARY,
        // and to neither for NONE. For example, CODE with text X gives code X and proprietary
        // null. Texts are passed as typed, including empty strings.
        return InitiatingPartyIdentifier.of(identifierField.getText(),
                type == SchemeType.CODE ? scheme : null,
                type == SchemeType.PROPRIETARY ? scheme : null,
                issuerField.getText());
    }

    public void setIdentifier(final InitiatingPartyIdentifier identifier) {
        // A null identifier or a null part becomes an empty field.
        identifierField.setText(identifier != null && identifier.getId() != null ? identifier.getId() : "");
        issuerField.setText(identifier != null && identifier.getIssuer() != null ? identifier.getIssuer() : "");
        // A scheme code takes precedence over a proprietary scheme when both are set.
        // setSelectedItem fires the combo's action listener, so updateSchemeField runs before the
        // text is set and does not wipe it; for NONE that listener empties the scheme field.
        if (identifier != null && identifier.getSchemeCode() != null) {
            schemeTypeBox.setSelectedItem(SchemeType.CODE);
            schemeField.setText(identifier.getSchemeCode());
        } else if (identifier != null && identifier.getSchemeProprietary() != null) {
            schemeTypeBox.setSelectedItem(SchemeType.PROPRIETARY);
            schemeField.setText(identifier.getSchemeProprietary());
        } else {
            schemeTypeBox.setSelectedItem(SchemeType.NONE);
        }
    }
}
