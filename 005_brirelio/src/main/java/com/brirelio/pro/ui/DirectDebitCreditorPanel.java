package com.brirelio.pro.ui;

import com.brirelio.view.AbstractSettingsPanel;
import com.brirelio.view.i18n.Ui;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** The creditor of direct debits: name, account and SEPA creditor identifier. */
public class DirectDebitCreditorPanel extends AbstractSettingsPanel {

    private final JTextField nameField = new JTextField();
    private final JTextField ibanField = new JTextField();
    private final JTextField bicField = new JTextField();
    private final JTextField creditorIdField = new JTextField();
    private final JLabel nameError = new JLabel();
    private final JLabel ibanError = new JLabel();
    private final JLabel bicError = new JLabel();
    private final JLabel creditorIdError = new JLabel();

    public DirectDebitCreditorPanel() {
        addField(Ui.t("fileGenerator.creditor.name"), nameField, nameError);
        addField(Ui.t("fileGenerator.creditor.iban"), ibanField, ibanError);
        addField(Ui.t("fileGenerator.creditor.bic"), bicField, bicError);
        creditorIdField.putClientProperty("JTextField.placeholderText", Ui.t("fileGenerator.creditor.creditorId.placeholder"));
        addField(Ui.t("fileGenerator.creditor.creditorId"), creditorIdField, creditorIdError);
    }

    public String getCreditorName() {
        return nameField.getText();
    }

    public void setCreditorName(String name) {
        nameField.setText(name);
    }

    public String getIban() {
        return ibanField.getText();
    }

    public void setIban(String iban) {
        ibanField.setText(iban);
    }

    public String getBic() {
        return bicField.getText();
    }

    public void setBic(String bic) {
        bicField.setText(bic);
    }

    public String getCreditorId() {
        return creditorIdField.getText();
    }

    public void setCreditorId(String creditorId) {
        creditorIdField.setText(creditorId);
    }

    public void setNameError(String message) {
        applyError(nameField, nameError, message);
    }

    public void clearNameError() {
        clearError(nameField, nameError);
    }

    public void setIbanError(String message) {
        applyError(ibanField, ibanError, message);
    }

    public void clearIbanError() {
        clearError(ibanField, ibanError);
    }

    public void setBicError(String message) {
        applyError(bicField, bicError, message);
    }

    public void clearBicError() {
        clearError(bicField, bicError);
    }

    public void setCreditorIdError(String message) {
        applyError(creditorIdField, creditorIdError, message);
    }

    public void clearCreditorIdError() {
        clearError(creditorIdField, creditorIdError);
    }
}
