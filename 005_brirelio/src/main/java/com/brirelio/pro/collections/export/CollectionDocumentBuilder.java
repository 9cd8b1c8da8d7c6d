/*
 * Decides whether a collection batch can become a pain.008 direct-debit document, then builds it.
 * check gathers every issue rather than stopping at the first: creditor, collection date, empty
 * batch and repeated mandates, then per-line resolution by toRows, followed by bean validation,
 * XML character scanning and the signature-date rule. build reruns check and throws when anything
 * remains. Otherwise it resolves the lines again with the real end-to-end prefix and hands the
 * rows to a DirectDebitCsvToBeans pipeline. toRows returns one entry per batch line, so index i of
 * rows, of batch lines and of exported lines all refer to the same line.
 */
package com.brirelio.pro.collections.export;

import com.brirelio.model.dd.DirectDebitTransactionInformation;
import com.brirelio.model.dd.MandateCollectionDateRule;
import com.brirelio.model.pain008.Document008;
import com.brirelio.pro.collections.model.BatchLine;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.ExportedLine;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.ProfileValidation;
import com.brirelio.service.XmlCharacterValidation;
import com.brirelio.service.dd.CreditorInformations;
import com.brirelio.service.dd.DirectDebitCsvToBeans;
import com.brirelio.service.i18n.ServiceText;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Turns a {@link CollectionBatch} into the pain.008 document, and decides -- before anything is
 * written -- whether it can be done at all.
 *
 * <p>The document is built by a {@link com.brirelio.service.dd.DirectDebitCsvToBeans} pipeline.
 * This builder first validates every value that would go into the file ({@link #check}), and
 * {@link #build} refuses to go on while any issue remains.
 */
public final class CollectionDocumentBuilder {

    /** First part of the end-to-end ids given to the rows built by {@link #check}. */
    public static final String PREVIEW_PREFIX = "COL-00000000-000000";

    private final Validator validator;

    public CollectionDocumentBuilder() {
        // Raises the org.hibernate logger to SEVERE before the validator factory is built, so only
        // SEVERE messages logged under that name get through.
        java.util.logging.Logger.getLogger("org.hibernate").setLevel(java.util.logging.Level.SEVERE);
        // One validator per builder, reused by every check call for the per-row constraint checks.
        validator = Validation.buildDefaultValidatorFactory().getValidator();
    }

    /**
     * Lists everything that would prevent the export, without changing anything.
     */
    public List<CollectionIssue> check(CollectionsWorkspace workspace, CollectionBatch batch,
                                       CreditorProfile creditor) {
        List<CollectionIssue> issues = new ArrayList<>();

        // Creditor and date problems carry a null line id because they concern the whole batch
        // rather than one line.
        checkCreditor(batch, creditor, issues);
        // collectionDate is null when the date is missing or unreadable; the issue for that has
        // already been added by then.
        LocalDate collectionDate = checkCollectionDate(batch, issues);

        // An empty batch is reported, but checking goes on so that the other batch-level issues
        // still show.
        if (batch.getLines().isEmpty()) {
            issues.add(new CollectionIssue(null, ServiceText.t("collections.export.noPayments")));
        }
        checkRepeatedMandates(workspace, batch, issues);

        // Rows are built with the fixed PREVIEW_PREFIX, so check never needs the real prefix; ids
        // here read COL-00000000-000000-1, -2 and so on.
        List<DirectDebitTransactionInformation> rows =
                toRows(workspace, batch, PREVIEW_PREFIX, issues);

        for (int index = 0; index < rows.size(); index++) {
            DirectDebitTransactionInformation row = rows.get(index);
            if (row == null) {
                continue; // the reason has been given above
            }
            // toRows adds exactly one entry per batch line, null or not, so the same index finds
            // the line whose id the issues below carry.
            BatchLine line = batch.getLines().get(index);

            // Each constraint violation on the row becomes its own issue, worded through
            // lineDetail with the debtor name and mandate reference.
            for (ConstraintViolation<DirectDebitTransactionInformation> violation
                    : validator.validate(row)) {
                issues.add(new CollectionIssue(line.getId(),
                        ServiceText.t("collections.export.lineDetail", row.getDebtorName(),
                                row.getMandateId(), violation.getMessage())));
            }
            // Each finding from XmlCharacterValidation.scan on the row becomes a separate issue,
            // worded the same way as the violations.
            for (XmlCharacterValidation.Finding finding : XmlCharacterValidation.scan(row)) {
                issues.add(new CollectionIssue(line.getId(),
                        ServiceText.t("collections.export.lineDetail", row.getDebtorName(),
                                row.getMandateId(), finding.message())));
            }
            // A non-null result is the message for a collection date that breaks the rule against
            // the mandate's signature date; null means the line passes.
            String timeRule = MandateCollectionDateRule.violation(collectionDate,
                    row.getMandateSignatureDate());
            if (timeRule != null) {
                issues.add(new CollectionIssue(line.getId(),
                        ServiceText.t("collections.export.lineDetail", row.getDebtorName(),
                                row.getMandateId(), timeRule)));
            }
        }
        // An empty list is the only result that lets build go on.
        return issues;
    }

    /**
     * Builds the document and the data to keep once it has been written. Throws a
     * {@link CollectionValidationException} carrying every issue found by {@link #check}.
     */
    public BuiltCollection build(CollectionsWorkspace workspace, CollectionBatch batch,
                                 CreditorProfile creditor, String endToEndIdPrefix) throws Exception {
        // build never produces a document while check reports anything, and the exception carries
        // the full list rather than just the first issue.
        List<CollectionIssue> issues = check(workspace, batch, creditor);
        if (!issues.isEmpty()) {
            throw new CollectionValidationException(issues);
        }
        // Every null row from toRows comes with an issue, and check found none, so for unchanged
        // inputs this pass adds nothing to damaged and yields no null rows.
        List<CollectionIssue> damaged = new ArrayList<>();
        // Rebuilt with the caller's endToEndIdPrefix, giving ids such as P-1, P-2 for prefix P;
        // the preview rows from check are discarded.
        List<DirectDebitTransactionInformation> rows =
                toRows(workspace, batch, endToEndIdPrefix, damaged);

        // The creditor's fields come from the profile that checkCreditor already accepted inside
        // check.
        CreditorInformations creditorInformations = CreditorInformations.of(
                creditor.getCreditorName(), creditor.getIban(), creditor.getBic(),
                creditor.getCreditorId(), creditor.getInitiatingPartyIdentifier());

        // This parse cannot fail here, because checkCollectionDate would have reported a missing
        // or unreadable date and check would have stopped build.
        DirectDebitCsvToBeans pipeline = new DirectDebitCsvToBeans(
                LocalDate.parse(batch.getCollectionDate()), batch.getScheme(), creditorInformations);

        Document008 document = pipeline.build(rows);

        // The i-th line corresponds to the i-th transaction of the document.
        List<ExportedLine> exportedLines = new ArrayList<>(rows.size());
        for (int index = 0; index < rows.size(); index++) {
            BatchLine line = batch.getLines().get(index);
            // toRows already resolved this same mandate for the line, so the customer id can be
            // read from it next to the row values.
            Mandate mandate = workspace.findMandate(line.getMandateId());
            DirectDebitTransactionInformation row = rows.get(index);
            // The amount is taken from the batch line, while the debtor, mandate and sequence
            // values come from the built row.
            exportedLines.add(new ExportedLine(line.getId(), mandate.getCustomerId(), mandate.getId(),
                    row.getDebtorName(), row.getDebtorIban(), row.getDebtorBic(), row.getMandateId(),
                    row.getMandateSignatureDate(), line.getAmount(), row.getRemittanceInformation(),
                    row.getSequenceType(), row.getEndToEndId()));
        }

        // The first entry is the transaction count, the second the total amount.
        List<String> summary = pipeline.getTableResult();
        // The message identification is read from the built document's group header, so it is
        // whatever the pipeline generated.
        String messageId = document.getCustomerDirectDebitInitiation().getGroupHeader()
                .getMessageIdentification();
        // Example: a summary of "3" and "150.00" gives a transaction count of 3, with the total
        // kept as the text 150.00.
        return new BuiltCollection(document, messageId, Integer.parseInt(summary.get(0)),
                summary.get(1), exportedLines);
    }

    /**
     * Reports every line that repeats a mandate already used earlier in the same batch.
     */
    private static void checkRepeatedMandates(CollectionsWorkspace workspace, CollectionBatch batch,
                                              List<CollectionIssue> issues) {
        // Example: lines with mandates A, B, A report only the third line; the first use of each
        // mandate is never reported.
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (BatchLine line : batch.getLines()) {
            // seen.add returns false only for an id already added, so this skips null ids and the
            // first occurrence of each mandate.
            if (line.getMandateId() == null || seen.add(line.getMandateId())) {
                continue;
            }
            Mandate mandate = workspace.findMandate(line.getMandateId());
            // The message names as much as can be resolved: nothing, only the mandate reference,
            // or the customer together with the reference.
            Customer customer = mandate == null ? null : workspace.findCustomer(mandate.getCustomerId());
            String message;
            if (mandate == null) {
                message = ServiceText.t("collections.export.repeatedMandate");
            } else if (customer == null) {
                message = ServiceText.t("collections.export.repeatedCustomerMandate", mandate.getReference());
            } else {
                message = ServiceText.t("collections.export.repeatedNamedMandate", customer.getName(),
                        mandate.getReference());
            }
            issues.add(new CollectionIssue(line.getId(), message));
        }
    }

    private static void checkCreditor(CollectionBatch batch, CreditorProfile creditor,
                                      List<CollectionIssue> issues) {
        // A missing creditor, or one other than the batch's, stops here, so no profile problems
        // are listed for it.
        if (creditor == null) {
            issues.add(new CollectionIssue(null, ServiceText.t("collections.export.creditorGone")));
            return;
        }
        // A profile that is not the one the batch names is refused outright.
        if (!creditor.getId().equals(batch.getCreditorProfileId())) {
            issues.add(new CollectionIssue(null, ServiceText.t("collections.export.otherCreditor")));
            return;
        }
        // Each problem from ProfileValidation becomes a separate batch-level issue naming the
        // profile.
        for (String problem : ProfileValidation.creditorProblems(creditor)) {
            issues.add(new CollectionIssue(null,
                    ServiceText.t("collections.export.creditorProblem", creditor.getName(), problem)));
        }
    }

    /** A missing or unreadable date is reported as an issue instead of being thrown. */
    private static LocalDate checkCollectionDate(CollectionBatch batch, List<CollectionIssue> issues) {
        LocalDate date;
        try {
            // LocalDate.parse expects ISO yyyy-MM-dd text; a null string throws
            // NullPointerException, which is why the catch also covers it.
            date = LocalDate.parse(batch.getCollectionDate());
        } catch (DateTimeParseException | NullPointerException broken) {
            issues.add(new CollectionIssue(null, ServiceText.t("collections.export.dateMissing")));
            return null;
        }
        // Only strictly earlier dates are refused, so today passes; a past date is still returned
        // so that the per-line date rule runs.
        if (date.isBefore(LocalDate.now())) {
            issues.add(new CollectionIssue(null,
                    ServiceText.t("collections.export.dateInPast", ServiceText.date(date))));
        }
        return date;
    }

    /**
     * Resolves each line into a transaction line. A null element means that the line could not be
     * transformed: its reason is already in {@code issues}, so that the others are reported too.
     */
    private static List<DirectDebitTransactionInformation> toRows(CollectionsWorkspace workspace,
                                                                  CollectionBatch batch,
                                                                  String endToEndIdPrefix,
                                                                  List<CollectionIssue> issues) {
        List<DirectDebitTransactionInformation> rows = new ArrayList<>();
        // position is one-based and counts every line, skipped ones included, so the end-to-end
        // suffix and the mandateGone message match the line's place in the batch.
        int position = 0;
        for (BatchLine line : batch.getLines()) {
            position++;
            Mandate mandate = workspace.findMandate(line.getMandateId());
            Customer customer = mandate == null ? null : workspace.findCustomer(mandate.getCustomerId());
            // Without mandate and customer no later check is possible, so the line is skipped at
            // once.
            if (mandate == null || customer == null) {
                issues.add(new CollectionIssue(line.getId(),
                        ServiceText.t("collections.export.mandateGone", String.valueOf(position))));
                rows.add(null);
                continue;
            }

            // A mandate held for another creditor profile is skipped without the status, scheme
            // and sequence checks.
            if (!batch.getCreditorProfileId().equals(mandate.getCreditorProfileId())) {
                issues.add(new CollectionIssue(line.getId(),
                        ServiceText.t("collections.export.mandateOtherCreditor",
                                customer.getName(), mandate.getReference())));
                rows.add(null);
                continue;
            }

            // Status, scheme and sequence are all checked before the line is skipped, so one line
            // can report up to three issues together.
            boolean eligible = true;
            com.brirelio.pro.collections.model.MandateStatus status = mandate.getStatus();
            // Any status other than ACTIVE blocks the line; PAUSED gets its own wording, and every
            // other status gets the inactive one.
            if (status != com.brirelio.pro.collections.model.MandateStatus.ACTIVE) {
                issues.add(new CollectionIssue(line.getId(),
                        status == com.brirelio.pro.collections.model.MandateStatus.PAUSED
                                ? ServiceText.t("collections.export.mandatePaused",
                                        customer.getName(), mandate.getReference())
                                : ServiceText.t("collections.export.mandateInactive",
                                        customer.getName(), mandate.getReference())));
                eligible = false;
            }

            if (mandate.getScheme() != batch.getScheme()) {
                issues.add(new CollectionIssue(line.getId(),
                        ServiceText.t("collections.export.schemeMismatch", customer.getName(),
                                mandate.getReference(), String.valueOf(mandate.getScheme()),
                                String.valueOf(batch.getScheme()))));
                eligible = false;
            }
            if (line.getSequenceType() == null) {
                issues.add(new CollectionIssue(line.getId(),
                        ServiceText.t("collections.export.chooseSequence", customer.getName(),
                                mandate.getReference())));
                eligible = false;
            }
            if (!eligible) {
                rows.add(null);
                continue;
            }

            DirectDebitTransactionInformation row = new DirectDebitTransactionInformation();
            row.setDebtorName(customer.getName());
            row.setDebtorIban(mandate.getDebtorIban());
            row.setDebtorBic(mandate.getDebtorBic());
            row.setAmount(line.getAmount());
            // Example: prefix COL-00000000-000000 at position 2 gives COL-00000000-000000-2.
            row.setEndToEndId(endToEndIdPrefix + "-" + position);
            row.setRemittanceInformation(line.getRemittance());
            row.setMandateId(mandate.getReference());
            row.setMandateSignatureDate(mandate.getSignatureDate());
            row.setSequenceType(line.getSequenceType() == null ? null : line.getSequenceType().name());
            rows.add(row);
        }
        return rows;
    }

    /** Everything that must be kept once the document has been written. */
    public static final class BuiltCollection {
        private final Document008 document;
        private final String messageId;
        private final int transactionCount;
        private final String totalAmount;
        private final List<ExportedLine> lines;

        BuiltCollection(Document008 document, String messageId, int transactionCount,
                        String totalAmount, List<ExportedLine> lines) {
            this.document = document;
            this.messageId = messageId;
            this.transactionCount = transactionCount;
            this.totalAmount = totalAmount;
            // Wraps the list as a read-only view without copying it; build passes a list it keeps
            // no other reference to.
            this.lines = Collections.unmodifiableList(lines);
        }

        public Document008 getDocument() { return document; }
        public String getMessageId() { return messageId; }
        public int getTransactionCount() { return transactionCount; }
        public String getTotalAmount() { return totalAmount; }
        public List<ExportedLine> getLines() { return lines; }
    }
}
