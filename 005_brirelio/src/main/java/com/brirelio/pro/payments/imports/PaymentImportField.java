/*
 * Describes the six spreadsheet columns a payment import can map. Each constant carries the header
 * written into a blank template, whether the column must be mapped, and a fixed list of header
 * spellings. Recognising a real header is handed to the shared column helper together with that
 * list, and each label comes from a translated text key.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.pro.collections.imports.ImportColumn;
import com.brirelio.pro.collections.imports.ImportColumns;
import com.brirelio.service.i18n.ServiceText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a payment column can mean.
 */
public enum PaymentImportField implements ImportColumn {

    BENEFICIARY_REFERENCE("Beneficiary reference", false,
        "beneficiary reference", "supplier reference", "supplier id",
        "supplier number", "supplier code", "vendor id", "vendor number",
        "payee reference", "employee id", "employee number"),
    BENEFICIARY_NAME("Beneficiary name", false,
        "beneficiary name", "beneficiary", "name", "supplier name",
        "supplier", "payee", "payee name", "creditor name", "nom",
        "beneficiaire"),
    IBAN("IBAN", false,
        "iban", "beneficiary iban", "supplier iban", "creditor iban",
        "payee iban"),
    BIC("BIC", false,
        "bic", "beneficiary bic", "supplier bic", "creditor bic",
        "payee bic", "swift", "bic swift"),
    /**
     * AMOUNT is the only constant built with required set to true. Needing a reference or an IBAN
     * column is checked by the mapping's problems method instead.
     */
    AMOUNT("Amount", true,
        "amount", "payment amount", "montant"),
    REMITTANCE("Remittance", false,
        "remittance", "remittance text", "remittance information",
        "information", "description", "libelle", "communication");

    private final String templateHeader;
    private final boolean required;
    private final List<String> synonyms;

    PaymentImportField(String templateHeader, boolean required,
                       String... synonyms) {
        this.templateHeader = templateHeader;
        this.required = required;
        // The varargs array is wrapped read-only, because the constants are shared and callers
        // must not be able to replace entries in their synonym lists.
        this.synonyms = Collections.unmodifiableList(Arrays.asList(synonyms));
    }

    @Override
    public String getLabel() {
        switch (this) {
            case BENEFICIARY_REFERENCE:
                return ServiceText.t("payments.paymentImport.field.beneficiaryReference");
            case BENEFICIARY_NAME:
                return ServiceText.t("payments.paymentImport.field.beneficiaryName");
            case IBAN:
                return ServiceText.t("payments.paymentImport.field.iban");
            case BIC:
                return ServiceText.t("payments.paymentImport.field.bic");
            case AMOUNT:
                return ServiceText.t("payments.paymentImport.field.amount");
            // The default branch serves REMITTANCE, and any constant without its own case would
            // also get the remittance label.
            default:
                return ServiceText.t("payments.paymentImport.field.remittance");
        }
    }

    @Override
    public String getTemplateHeader() {
        return templateHeader;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean recognizes(String header) {
        // Only the synonym list is passed. A template header or translated label counts only as
        // far as the helper matches it against these spellings.
        return ImportColumns.recognizes(synonyms, header);
    }
}
