/*
 * Validates beneficiary input and remittance text, writing every problem as a PaymentIssue into a
 * list the caller supplies instead of throwing. validate trims and normalizes each field into
 * Values, reports a missing name or IBAN, then runs the bean constraints declared on Fields one
 * property at a time. It also parses the optional default amount and checks that the reference is
 * not already used by another workspace beneficiary. candidate wraps the result in a new
 * Beneficiary, and remittanceProblems reuses the same remittance constraint for payment lines.
 */
package com.brirelio.pro.payments;

import com.brirelio.model.PostalAddress;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.model.ValidBic;
import com.brirelio.model.ValidIban;
import com.brirelio.model.ValidPostalAddress;
import com.brirelio.pro.collections.Amounts;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceMessageInterpolator;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.constraints.Size;

/**
 * The validation a beneficiary and a payment line go through. The field constraints
 * ({@link ValidIban}, {@link ValidBic}, {@link ValidPostalAddress}, lengths) are reused through
 * bean validation rather than reimplemented.
 */
public final class PaymentRules {

    /** Maximum length of an unstructured remittance. */
    static final int MAX_REMITTANCE = 140;

    /** Maximum length of a beneficiary name. */
    static final int MAX_NAME = 70;

    /**
     * Maximum length of a beneficiary reference, enforced through the Fields annotation below.
     */
    static final int MAX_REFERENCE = 70;

    /**
     * Shared by check and remittanceProblems; both validate single properties by class, so Fields
     * is never instantiated.
     */
    private final Validator validator = ServiceMessageInterpolator.newValidator();

    /**
     * The bean validated property by property with {@link Validator#validateValue}.
     */
    private static final class Fields {

        /**
         * Field names here are the property strings passed to validateValue ("name", "iban",
         * "bic", "reference", "address", "remittance"); renaming one without its caller breaks
         * that lookup.
         */
        @Size(max = MAX_NAME, message = "{validation.payments.beneficiaryNameTooLong}")
        private String name;

        @ValidIban
        private String iban;

        @ValidBic
        private String bic;

        @Size(max = MAX_REFERENCE, message = "{validation.payments.beneficiaryReferenceTooLong}")
        private String reference;

        @ValidPostalAddress(label = "beneficiary")
        private PostalAddress address;

        @Size(max = MAX_REMITTANCE, message = "{validation.payments.remittanceTooLong}")
        private String remittance;
    }

    /** The trimmed, normalized values of a beneficiary. */
    static final class Values {
        String name;
        String iban;
        String bic;
        String reference;
        PostalAddress address;
        String defaultAmount;
        String defaultRemittance;
    }

    /**
     * Validates a beneficiary input. A missing BIC is allowed here; the pain.001.001.02 export
     * reports it as required.
     */
    Values validate(BeneficiaryInput input, PaymentsWorkspace workspace, String ownId, List<PaymentIssue> out) {
        // Blank text becomes null through trim, so a whitespace-only name such as "   " is
        // reported as required rather than passed on.
        Values v = new Values();
        v.name = trim(input.name);
        v.iban = SepaFieldNormalizer.iban(trim(input.iban));
        v.bic = SepaFieldNormalizer.bic(trim(input.bic));
        v.reference = trim(input.reference);
        v.address = normalized(input.address);
        v.defaultRemittance = trim(input.defaultRemittance);

        // Only name and IBAN are mandatory; BIC, reference, address and the defaults may stay
        // null.
        if (v.name == null) {
            out.add(new PaymentIssue(null, BeneficiaryInput.FIELD_NAME, ServiceText.t("payments.rules.nameRequired")));
        }
        if (v.iban == null) {
            out.add(new PaymentIssue(null, BeneficiaryInput.FIELD_IBAN, ServiceText.t("payments.rules.ibanRequired")));
        }
        // check skips null values, so an absent name produces only the required issue and never a
        // second constraint message.
        check("name", BeneficiaryInput.FIELD_NAME, v.name, out);
        check("iban", BeneficiaryInput.FIELD_IBAN, v.iban, out);
        check("bic", BeneficiaryInput.FIELD_BIC, v.bic, out);
        check("reference", BeneficiaryInput.FIELD_REFERENCE, v.reference, out);
        check("address", BeneficiaryInput.FIELD_ADDRESS, v.address, out);
        check("remittance", BeneficiaryInput.FIELD_DEFAULT_REMITTANCE, v.defaultRemittance, out);
        // trim is used only to test for presence; Amounts.canonical receives the raw text, and on
        // failure defaultAmount stays null while the exception message is shown to the operator.
        if (trim(input.defaultAmount) != null) {
            try {
                v.defaultAmount = Amounts.canonical(input.defaultAmount);
            } catch (IllegalArgumentException e) {
                out.add(new PaymentIssue(null, BeneficiaryInput.FIELD_DEFAULT_AMOUNT,
                        ServiceText.t("payments.rules.defaultAmountProblem", e.getMessage())));
            }
        }
        // ownId excludes the beneficiary being edited from the comparison; a new reference "ACME"
        // clashes with an existing "acme", and each clashing beneficiary adds its own issue.
        if (v.reference != null) {
            // A reference must be unique among the other beneficiaries, ignoring case.
            for (Beneficiary existing : workspace.beneficiaries()) {
                if (!existing.getId().equals(ownId) && existing.getReference() != null
                        && existing.getReference().equalsIgnoreCase(v.reference)) {
                    out.add(new PaymentIssue(null, BeneficiaryInput.FIELD_REFERENCE,
                            ServiceText.t("payments.rules.referenceTaken", v.reference, existing.getName())));
                }
            }
        }
        // Values are returned even when issues were recorded; callers decide from out whether to
        // use them.
        return v;
    }

    /**
     * Builds the beneficiary that results from the input, as a new object.
     */
    public Beneficiary candidate(BeneficiaryInput input, PaymentsWorkspace workspace, String ownId,
                                 List<PaymentIssue> out) {
        // The Beneficiary is built whatever validate reported, so the caller must check out before
        // keeping it.
        Values v = validate(input, workspace, ownId, out);
        return new Beneficiary(ownId, v.name, v.iban, v.bic, v.reference, v.address, v.defaultAmount,
                v.defaultRemittance, 0L);
    }

    /** Problems with a remittance, as bean validation messages. */
    public List<String> remittanceProblems(String remittance) {
        List<String> problems = new ArrayList<>();
        // A null remittance yields an empty list; the text is not trimmed here, so callers trim
        // first as the builder does.
        if (remittance != null) {
            for (ConstraintViolation<Fields> violation
                    : validator.validateValue(Fields.class, "remittance", remittance)) {
                problems.add(violation.getMessage());
            }
        }
        return problems;
    }

    private void check(String property, String field, Object value, List<PaymentIssue> out) {
        if (value == null) {
            return; // mandatory fields are reported by the caller
        }
        for (ConstraintViolation<Fields> violation : validator.validateValue(Fields.class, property, value)) {
            out.add(new PaymentIssue(null, field, violation.getMessage()));
        }
    }

    /**
     * An empty address becomes null so that check skips the address constraint; otherwise every
     * part is trimmed and the country upper-cased with the root locale, turning " ch " into "CH"
     * whatever the default locale.
     */
    private static PostalAddress normalized(PostalAddress address) {
        if (address == null || address.isEmpty()) {
            return null;
        }
        String country = trim(address.getCountry());
        return new PostalAddress(trim(address.getStreet()), trim(address.getBuildingNumber()),
                trim(address.getPostcode()), trim(address.getTown()),
                country == null ? null : country.toUpperCase(Locale.ROOT));
    }

    /**
     * Returns null for null or blank input, so "  Acme  " becomes "Acme" and "   " becomes null.
     */
    static String trim(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
