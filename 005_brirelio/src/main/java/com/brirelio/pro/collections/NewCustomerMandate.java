/*
 * Mutable, public-field form input that MandateRules.validate trims, normalizes and checks into
 * its Values. The FIELD_ constants hold the same field names that validate uses when it reports a
 * CollectionIssue, so a form can match each issue to its input.
 */
package com.brirelio.pro.collections;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.model.MandateStatus;

import java.time.LocalDate;

/** Operator input to create a debtor mandate. */
public final class NewCustomerMandate {
    /**
     * These names must stay equal to the field strings used in MandateRules, or reported issues
     * will no longer line up with their inputs.
     */
    public static final String FIELD_CUSTOMER_NAME = "customerName";
    public static final String FIELD_EXTERNAL_ID = "externalId";
    public static final String FIELD_MANDATE_REFERENCE = "mandateReference";
    public static final String FIELD_DEBTOR_IBAN = "debtorIban";
    public static final String FIELD_DEBTOR_BIC = "debtorBic";
    public static final String FIELD_SIGNATURE_DATE = "signatureDate";
    public static final String FIELD_SCHEME = "scheme";
    public static final String FIELD_DEFAULT_AMOUNT = "defaultAmount";
    public static final String FIELD_DEFAULT_REMITTANCE = "defaultRemittance";

    public String creditorProfileId;
    public String customerName;
    public String externalId;
    public String mandateReference;
    public String debtorIban;
    public String debtorBic;
    /**
     * Converted to ISO text before it is checked against the signature-date constraint.
     */
    public LocalDate signatureDate;
    public DirectDebitScheme scheme;
    public String defaultAmount;
    public String defaultRemittance;
    public MandateStatus status;
}
