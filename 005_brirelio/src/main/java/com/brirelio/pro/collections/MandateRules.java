/*
 * Checks operator input for a debtor mandate and collects each problem as a CollectionIssue in the
 * caller's list. validate trims and normalizes the input into Values, then checks required fields,
 * bean constraints, the optional default amount and reference uniqueness. usageOf counts the
 * batches that reference a mandate, and checkExportedIdentity uses that MandateUsage to lock the
 * reference and scheme once any such batch has been exported.
 */
package com.brirelio.pro.collections;

import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitTransactionInformation;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.model.BatchLine;
import com.brirelio.pro.collections.model.BatchStatus;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/** Business validation for a SEPA DD mandate and its immutability once exported. */
public final class MandateRules {

    /**
     * Built once per MandateRules instance and reused by every validateField call.
     */
    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /** Canonical editable mandate values. */
    public static final class Values {
        private String name;
        private String externalId;
        private String reference;
        private String iban;
        private String bic;
        private String signature;
        private String defaultAmount;
        private String remittance;

        public String getName() { return name; }
        public String getExternalId() { return externalId; }
        public String getReference() { return reference; }
        public String getIban() { return iban; }
        public String getBic() { return bic; }
        public String getSignature() { return signature; }
        public String getDefaultAmount() { return defaultAmount; }
        public String getRemittance() { return remittance; }
    }

    /**
     * Returns Values even when issues were added, so callers must check the issues list before
     * using the result. ownMandateId keeps the mandate being edited from clashing with its own
     * reference.
     */
    public Values validate(NewCustomerMandate input, CollectionsWorkspace workspace,
                           String creditorProfileId, String ownMandateId, List<CollectionIssue> issues) {
        Values values = new Values();
        values.name = trim(input.customerName);
        values.externalId = trim(input.externalId);
        values.reference = trim(input.mandateReference);
        values.iban = SepaFieldNormalizer.iban(trim(input.debtorIban));
        values.bic = SepaFieldNormalizer.bic(trim(input.debtorBic));
        values.remittance = trim(input.defaultRemittance);
        // The date is kept as LocalDate.toString text (ISO yyyy-MM-dd), so it can be checked
        // against a String-valued constraint below.
        values.signature = input.signatureDate == null ? null : input.signatureDate.toString();

        require(values.name, "customerName", ServiceText.t("collections.mandate.nameRequired"), issues);
        require(values.reference, "mandateReference", ServiceText.t("collections.mandate.referenceRequired"), issues);
        require(values.iban, "debtorIban", ServiceText.t("collections.mandate.ibanRequired"), issues);
        require(values.signature, "signatureDate", ServiceText.t("collections.mandate.signatureRequired"), issues);
        // The scheme is only required here; it gets no further checks.
        if (input.scheme == null) {
            issues.add(new CollectionIssue(null, "scheme", ServiceText.t("collections.mandate.chooseScheme")));
        }

        // Each value is checked against the constraints on the named
        // DirectDebitTransactionInformation property and reported under the form field name. Blank
        // values are skipped, so a missing required field produces only its require issue.
        validateField("debtorName", "customerName", values.name, issues);
        validateField("mandateId", "mandateReference", values.reference, issues);
        validateField("debtorIban", "debtorIban", values.iban, issues);
        validateField("debtorBic", "debtorBic", values.bic, issues);
        validateField("mandateSignatureDate", "signatureDate", values.signature, issues);
        validateField("remittanceInformation", "defaultRemittance", values.remittance, issues);

        // The default amount is optional. If Amounts rejects it, its message is wrapped into an
        // issue and values.defaultAmount stays null.
        if (!blank(input.defaultAmount)) {
            try {
                values.defaultAmount = Amounts.canonical(input.defaultAmount);
            } catch (IllegalArgumentException e) {
                issues.add(new CollectionIssue(null, "defaultAmount",
                        ServiceText.t("collections.mandate.defaultAmountProblem", e.getMessage())));
            }
        }

        // The reference must be unique (ignoring case) among the creditor's other mandates.
        if (values.reference != null) {
            // One issue is added per clashing mandate, so "ABC" clashes with an existing "abc"
            // under the same creditor.
            for (Mandate existing : workspace.mandates()) {
                if (existing.getCreditorProfileId().equals(creditorProfileId)
                        && !existing.getId().equals(ownMandateId)
                        && existing.getReference().equalsIgnoreCase(values.reference)) {
                    issues.add(new CollectionIssue(null, "mandateReference",
                            ServiceText.t("collections.mandate.referenceTaken", values.reference)));
                }
            }
        }
        return values;
    }

    /** Identity fields are immutable after a mandate appears in any exported batch. */
    public static void checkExportedIdentity(Mandate current, String reference,
                                             DirectDebitScheme scheme, MandateUsage usage,
                                             List<CollectionIssue> issues) {
        if (!usage.isExported()) {
            return;
        }
        if (reference != null && !reference.equals(current.getReference())) {
            issues.add(new CollectionIssue(null, "mandateReference",
                    ServiceText.t("collections.mandate.referenceLocked")));
        }
        if (scheme != null && scheme != current.getScheme()) {
            issues.add(new CollectionIssue(null, "scheme", ServiceText.t("collections.mandate.schemeLocked")));
        }
    }

    /**
     * Each batch counts at most once, however many of its lines use the mandate, and any status
     * other than DRAFT counts as exported. For example, a draft batch with two matching lines plus
     * one other matching batch gives drafts 1, exported 1.
     */
    public static MandateUsage usageOf(CollectionsWorkspace workspace, String mandateId) {
        int drafts = 0;
        int exported = 0;
        for (CollectionBatch batch : workspace.batches()) {
            if (!includes(batch, mandateId)) {
                continue;
            }
            if (batch.getStatus() == BatchStatus.DRAFT) {
                drafts++;
            } else {
                exported++;
            }
        }
        return new MandateUsage(drafts, exported);
    }

    /**
     * Stops at the first matching line.
     */
    private static boolean includes(CollectionBatch batch, String mandateId) {
        for (BatchLine line : batch.getLines()) {
            if (mandateId.equals(line.getMandateId())) {
                return true;
            }
        }
        return false;
    }

    /** Validates a batch-line remittance against the transaction field constraints. */
    public List<CollectionIssue> remittanceIssues(String value, String field) {
        List<CollectionIssue> issues = new ArrayList<>();
        validateField("remittanceInformation", field, value, issues);
        return issues;
    }

    private void validateField(String property, String field, String value, List<CollectionIssue> issues) {
        if (blank(value)) {
            return;
        }
        for (ConstraintViolation<DirectDebitTransactionInformation> violation
                : validator.validateValue(DirectDebitTransactionInformation.class, property, value)) {
            issues.add(new CollectionIssue(null, field, violation.getMessage()));
        }
    }

    private static void require(String value, String field, String message, List<CollectionIssue> issues) {
        if (blank(value)) {
            issues.add(new CollectionIssue(null, field, message));
        }
    }

    /**
     * Whitespace-only input becomes null, so require and the later null checks treat it as absent.
     */
    private static String trim(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
