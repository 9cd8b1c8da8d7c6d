package com.brirelio.pro.payments;

import com.brirelio.model.PostalAddress;

/**
 * What the operator types for a beneficiary. Free text on purpose: {@link PaymentRules} validates
 * these values and reports the problems field by field.
 */
public final class BeneficiaryInput {

    /**
     * These keys are what PaymentRules puts in PaymentIssue.getField, so renaming one changes what
     * callers match on.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_IBAN = "iban";
    public static final String FIELD_BIC = "bic";
    public static final String FIELD_REFERENCE = "reference";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_DEFAULT_AMOUNT = "defaultAmount";
    public static final String FIELD_DEFAULT_REMITTANCE = "defaultRemittance";

    public String name;
    public String iban;
    public String bic;
    public String reference;
    public PostalAddress address;
    public String defaultAmount;
    public String defaultRemittance;

    public BeneficiaryInput() {
    }

    /**
     * Reference, address and the defaults stay null, which PaymentRules treats the same as left
     * blank.
     */
    public BeneficiaryInput(String name, String iban, String bic) {
        this.name = name;
        this.iban = iban;
        this.bic = bic;
    }
}
