/*
 * Defines the eleven beneficiary columns an import can read. Each constant carries a fixed
 * template header, a required flag and a list of lower-case header synonyms. The ImportColumn
 * methods hand these to the shared ImportColumns helpers: recognizes matches a source header
 * against the synonyms, and getLabel gives a translated display name. Only NAME and IBAN are
 * marked required.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.pro.collections.imports.ImportColumn;
import com.brirelio.pro.collections.imports.ImportColumns;
import com.brirelio.service.i18n.ServiceText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A source column of beneficiary data. Aliases cover common names such as
 * beneficiary name, payee, creditor or supplier.
 */
public enum BeneficiaryImportField implements ImportColumn {
    /**
     * The second argument is the required flag, and the remaining strings are the header synonyms.
     * They are written in lower case and include some French forms such as "nom" and
     * "beneficiaire".
     */
    NAME("Beneficiary name", true,
            "beneficiary name", "beneficiary", "name", "supplier name", "supplier", "payee", "payee name",
            "creditor name", "nom", "beneficiaire"),
    REFERENCE("Beneficiary reference", false,
            "beneficiary reference", "reference", "supplier reference", "supplier id", "supplier number",
            "supplier code", "vendor id", "vendor number", "payee reference", "employee id", "employee number"),
    IBAN("IBAN", true,
            "iban", "beneficiary iban", "supplier iban", "creditor iban", "payee iban"),
    /**
     * The "swift" and "bic swift" synonyms let a header that names the SWIFT code map to BIC.
     */
    BIC("BIC", false,
            "bic", "beneficiary bic", "supplier bic", "creditor bic", "payee bic", "swift", "bic swift"),
    DEFAULT_AMOUNT("Default amount", false,
            "default amount", "usual amount", "standard amount"),
    DEFAULT_REMITTANCE("Default remittance", false,
            "default remittance", "usual remittance", "standard remittance"),
    STREET("Street", false,
            "street", "street name", "rue"),
    BUILDING_NUMBER("Building number", false,
            "building number", "house number", "street number"),
    POSTCODE("Postcode", false,
            "postcode", "post code", "postal code", "zip", "zip code", "code postal"),
    TOWN("Town", false,
            "town", "city", "town name", "ville"),
    COUNTRY("Country", false,
            "country", "country code", "pays");

    /**
     * Text written into a blank import template. It is kept apart from getLabel, which is
     * translated, so the template header stays the same fixed string whatever the display
     * language.
     */
    private final String templateHeader;
    private final boolean required;
    /**
     * Wrapped unmodifiable so the list cannot be changed through the enum constant. Any case or
     * spacing tolerance in matching comes from ImportColumns.recognizes, not from these strings.
     */
    private final List<String> synonyms;

    BeneficiaryImportField(String templateHeader, boolean required, String... synonyms) {
        this.templateHeader = templateHeader;
        this.required = required;
        this.synonyms = Collections.unmodifiableList(Arrays.asList(synonyms));
    }

    @Override
    public String getLabel() {
        // Each constant maps to its own translation key. COUNTRY is reached through the default
        // branch, so a constant added later would also get the country label until it is given its
        // own case.
        switch (this) {
            case NAME:
                return ServiceText.t("payments.beneficiaryImport.field.name");
            case REFERENCE:
                return ServiceText.t("payments.beneficiaryImport.field.reference");
            case IBAN:
                return ServiceText.t("payments.beneficiaryImport.field.iban");
            case BIC:
                return ServiceText.t("payments.beneficiaryImport.field.bic");
            case DEFAULT_AMOUNT:
                return ServiceText.t("payments.beneficiaryImport.field.defaultAmount");
            case DEFAULT_REMITTANCE:
                return ServiceText.t("payments.beneficiaryImport.field.defaultRemittance");
            case STREET:
                return ServiceText.t("payments.beneficiaryImport.field.street");
            case BUILDING_NUMBER:
                return ServiceText.t("payments.beneficiaryImport.field.buildingNumber");
            case POSTCODE:
                return ServiceText.t("payments.beneficiaryImport.field.postcode");
            case TOWN:
                return ServiceText.t("payments.beneficiaryImport.field.town");
            default:
                return ServiceText.t("payments.beneficiaryImport.field.country");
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
        // Whether a header belongs to this column is decided entirely by ImportColumns.recognizes
        // against this constant's synonyms. No normalising of the header happens here.
        return ImportColumns.recognizes(synonyms, header);
    }
}
