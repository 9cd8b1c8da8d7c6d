package com.brirelio.view;

import com.brirelio.view.i18n.Ui;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** The debtor of credit transfers: name, account and the optional structured address. */
public class DebtorPanel extends AbstractSettingsPanel {

    private final JTextField nameField = new JTextField();
    private final JTextField ibanField = new JTextField();
    private final JTextField bicField = new JTextField();
    private final JTextField streetField = new JTextField();
    private final JTextField buildingNumberField = new JTextField();
    private final JTextField postcodeField = new JTextField();
    private final JTextField townField = new JTextField();
    private final JTextField countryField = new JTextField();
    private final JLabel nameError = new JLabel();
    private final JLabel ibanError = new JLabel();
    private final JLabel bicError = new JLabel();
    private final JLabel addressError = new JLabel();

    public DebtorPanel() {
        addField(Ui.t("fileGenerator.debtor.name"), nameField, nameError);
        addField(Ui.t("fileGenerator.debtor.iban"), ibanField, ibanError);
        addField(Ui.t("fileGenerator.debtor.bic"), bicField, bicError);
        addField(Ui.t("fileGenerator.debtor.street"), streetField, new JLabel());
        addField(Ui.t("fileGenerator.debtor.buildingNumber"), buildingNumberField, new JLabel());
        addField(Ui.t("fileGenerator.debtor.postcode"), postcodeField, new JLabel());
        addField(Ui.t("fileGenerator.debtor.town"), townField, new JLabel());
        addField(Ui.t("fileGenerator.debtor.country"), countryField, addressError);
    }

    @Override
    public String getName() {
        return nameField.getText();
    }

    @Override
    public void setName(String name) {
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

    public String getStreet() {
        return streetField.getText();
    }

    public void setStreet(String street) {
        streetField.setText(street);
    }

    public String getBuildingNumber() {
        return buildingNumberField.getText();
    }

    public void setBuildingNumber(String buildingNumber) {
        buildingNumberField.setText(buildingNumber);
    }

    public String getPostcode() {
        return postcodeField.getText();
    }

    public void setPostcode(String postcode) {
        postcodeField.setText(postcode);
    }

    public String getTown() {
        return townField.getText();
    }

    public void setTown(String town) {
        townField.setText(town);
    }

    public String getCountry() {
        return countryField.getText();
    }

    public void setCountry(String country) {
        countryField.setText(country);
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

    /** The address error shows under the country, the last address field; the flags outline the fields. */
    public void setAddressError(String message, boolean town, boolean country) {
        applyError(countryField, addressError, message);
        countryField.putClientProperty("JComponent.outline", country ? "error" : null);
        townField.putClientProperty("JComponent.outline", town ? "error" : null);
    }

    public void clearAddressError() {
        clearError(countryField, addressError);
        townField.putClientProperty("JComponent.outline", null);
    }
}
