/*
 * Defines the fixed set of customer and mandate fields that a file import can fill. Each field
 * carries the header written into the blank template, whether it must be mapped, the input field
 * name it feeds and its header synonyms. Header recognition is delegated to
 * ImportColumns.recognizes with the field's synonym list. The displayed label is looked up per
 * field through ServiceText keys, separately from the fixed template header.
 */
package com.brirelio.pro.collections.imports;

import com.brirelio.service.i18n.ServiceText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The customer fields the import understands; see {@link ImportColumn} for
 * the column contract.
 */
public enum CustomerImportField implements ImportColumn {
    /**
     * The arguments after the input field name are header synonyms, all written in lowercase.
     */
    CUSTOMER_NAME("Customer name", true,
            "customerName",
            "customer name", "customer", "name", "debtor name", "client", "nom",
            "nom client"),

    EXTERNAL_ID("Customer reference", false,
            "externalId",
            "customer reference", "customer id", "customer ref", "customer number",
            "external id", "client id", "reference client", "code client"),

    MANDATE_REFERENCE("Mandate reference", true,
            "mandateReference",
            "mandate reference", "mandate id", "mandate ref", "mandate", "rum",
            "reference mandat"),

    DEBTOR_IBAN("Debtor IBAN", true,
            "debtorIban",
            "debtor iban", "iban"),

    DEBTOR_BIC("Debtor BIC", false,
            "debtorBic",
            "debtor bic", "bic", "swift", "bic swift"),

    SIGNATURE_DATE("Signature date", true,
            "signatureDate",
            "signature date", "mandate signature date", "date of signature",
            "signed on", "date signature"),

    SCHEME("Scheme", false,
            "scheme",
            "scheme", "mandate scheme", "direct debit scheme"),

    STATUS("Mandate status", false,
            "status",
            "status", "mandate status"),

    DEFAULT_AMOUNT("Default amount", false,
            "defaultAmount",
            "default amount", "amount", "monthly amount", "montant"),

    DEFAULT_REMITTANCE("Default remittance", false,
            "defaultRemittance",
            "default remittance", "remittance", "remittance information",
            "information", "description", "libelle");

    private final String templateHeader;
    private final boolean required;
    private final String inputField;
    /**
     * This list is wrapped unmodifiable because each enum constant is a single shared instance for
     * the whole program.
     */
    private final List<String> synonyms;

    CustomerImportField(final String templateHeader, final boolean required,
                        final String inputField, final String... synonyms) {
        this.templateHeader = templateHeader;
        this.required = required;
        this.inputField = inputField;
        // The varargs array is wrapped rather than copied, so the list holds exactly the synonyms
        // given in the constant declaration.
        this.synonyms = Collections.unmodifiableList(Arrays.asList(synonyms));
    }

    @Override
    public String getLabel() {
        // Each key ends in the same text as the constant's input field name, so DEBTOR_IBAN
        // resolves collections.customerImport.field.debtorIban.
        switch (this) {
            case CUSTOMER_NAME:
                return ServiceText.t("collections.customerImport.field."
                        + "customerName");
            case EXTERNAL_ID:
                return ServiceText.t("collections.customerImport.field."
                        + "externalId");
            case MANDATE_REFERENCE:
                return ServiceText.t("collections.customerImport.field."
                        + "mandateReference");
            case DEBTOR_IBAN:
                return ServiceText.t("collections.customerImport.field."
                        + "debtorIban");
            case DEBTOR_BIC:
                return ServiceText.t("collections.customerImport.field."
                        + "debtorBic");
            case SIGNATURE_DATE:
                return ServiceText.t("collections.customerImport.field."
                        + "signatureDate");
            case SCHEME:
                return ServiceText.t("collections.customerImport.field."
                        + "scheme");
            case STATUS:
                return ServiceText.t("collections.customerImport.field."
                        + "status");
            case DEFAULT_AMOUNT:
                return ServiceText.t("collections.customerImport.field."
                        + "defaultAmount");
            // DEFAULT_REMITTANCE is the only current constant reaching this branch, but any
            // constant without its own case would also get the remittance label.
            default:
                return ServiceText.t("collections.customerImport.field."
                        + "defaultRemittance");
        }
    }

    @Override
    public String getTemplateHeader() {
        return templateHeader;
    }

    @Override
    public boolean isRequired() {
        // This is true for four fields: customer name, mandate reference, debtor IBAN and
        // signature date.
        return required;
    }

    /**
     * The input field name this column feeds.
     *
     * @return the input field name
     */
    public String getInputField() {
        return inputField;
    }

    @Override
    public boolean recognizes(final String header) {
        // The matching rules belong to ImportColumns, and this constant only supplies its
        // synonyms. For example, a header is tested against "debtor iban" and "iban" for
        // DEBTOR_IBAN.
        return ImportColumns.recognizes(synonyms, header);
    }
}
