/*
 * Describes the four columns an amounts file can carry, each with the header the template writes
 * and the header spellings it accepts. It implements ImportColumn so the shared ImportColumns
 * helpers can suggest, check and template these columns. Labels come from ServiceText.
 */
package com.brirelio.pro.collections.imports;

import com.brirelio.service.i18n.ServiceText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fields an amounts file can carry.
 *
 * <p>Only the amount is required. A line is identified by its mandate reference or,
 * failing that, by its customer reference.
 */
public enum AmountImportField implements ImportColumn {
    MANDATE_REFERENCE("Mandate reference",
            "mandate reference", "mandate id", "mandate ref", "mandate", "rum", "reference mandat"),
    CUSTOMER_REFERENCE("Customer reference",
            "customer reference", "customer id", "customer ref", "customer number",
            "external id", "client id", "reference client", "code client"),
    AMOUNT("Amount",
            "amount", "monthly amount", "collection amount", "montant"),
    REMITTANCE("Remittance",
            "remittance", "remittance information", "information", "description",
            "libelle");

    /** The header written in the template for this column. */
    private final String templateHeader;
    /**
     * Header spellings accepted for this column; matching is left to ImportColumns.recognizes.
     */
    private final List<String> synonyms;

    AmountImportField(String templateHeader, String... synonyms) {
        this.templateHeader = templateHeader;
        this.synonyms = Collections.unmodifiableList(Arrays.asList(synonyms));
    }

    @Override
    public String getLabel() {
        // REMITTANCE shares its branch with default, so the switch always returns a label.
        switch (this) {
            case MANDATE_REFERENCE:
                return ServiceText.t("collections.amountImport.field.mandateReference");
            case CUSTOMER_REFERENCE:
                return ServiceText.t("collections.amountImport.field.customerReference");
            case AMOUNT:
                return ServiceText.t("collections.amountImport.field.amount");
            case REMITTANCE:
            default:
                return ServiceText.t("collections.amountImport.field.remittance");
        }
    }

    @Override
    public String getTemplateHeader() {
        return templateHeader;
    }

    @Override
    public boolean isRequired() {
        // The two reference columns are alternatives, so neither is required here;
        // AmountImportMapping.problems reports the case where both are unmapped.
        return this == AMOUNT;
    }

    @Override
    public boolean recognizes(String header) {
        return ImportColumns.recognizes(synonyms, header);
    }
}
