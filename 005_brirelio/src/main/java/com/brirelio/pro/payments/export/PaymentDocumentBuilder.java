package com.brirelio.pro.payments.export;

import com.brirelio.model.AccountIdentification;
import com.brirelio.model.Amount;
import com.brirelio.model.CreditTransferTransactionInformation;
import com.brirelio.model.Creditor;
import com.brirelio.model.CreditorAccount;
import com.brirelio.model.CreditorAgent;
import com.brirelio.model.Document;
import com.brirelio.model.FinancialInstitutionIdentification;
import com.brirelio.model.InstructedAmount;
import com.brirelio.model.PainVersion;
import com.brirelio.model.PaymentIdentification;
import com.brirelio.model.RemittanceInformation;
import com.brirelio.pro.collections.Amounts;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.pro.payments.PaymentRules;
import com.brirelio.pro.payments.PaymentValidationException;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.ExportedPayment;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.ProfileValidation;
import com.brirelio.service.CsvToBeans;
import com.brirelio.service.DebtorInformations;
import com.brirelio.service.XmlCharacterValidation;
import com.brirelio.service.i18n.ServiceText;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Checks a draft payment batch and builds its pain.001 document from the workspace beneficiaries
 * and the debtor profile.
 */
public final class PaymentDocumentBuilder {

    /** What the preview uses in place of the real end-to-end prefix. */
    public static final String PREVIEW_PREFIX = "PAY-00000000-000000";

    /**
     * Shared source for the random part of end-to-end prefixes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Validator validator;

    private final PaymentRules rules = new PaymentRules();

    public PaymentDocumentBuilder() {
        // Sets the level on the JVM-wide org.hibernate logger, not just for this builder.
        Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);
        // Plain default validator, unlike the one in PaymentRules, so messages here come from the
        // default interpolation.
        this.validator = Validation.buildDefaultValidatorFactory().getValidator();
    }

    /**
     * A fresh end-to-end prefix: "PAY-", the execution date and six random hex digits.
     */
    public static String endToEndPrefix(PaymentBatch batch) {
        // Unlike check, nothing guards this parse: a null or malformed execution date throws here.
        // The date is written as yyyyMMdd.
        String date = LocalDate.parse(batch.getExecutionDate()).format(DateTimeFormatter.BASIC_ISO_DATE);
        // nextInt(1 << 24) stays below 0x1000000, so %06X always gives six digits; 255 becomes
        // "0000FF".
        return "PAY-" + date + "-" + String.format("%06X", RANDOM.nextInt(1 << 24));
    }

    /** A batch without a version is a pain.001.001.09. */
    public static PainVersion versionOf(PaymentBatch batch) {
        return batch.getVersion() == null ? PainVersion.PAIN_001_001_09 : batch.getVersion();
    }

    /**
     * What blocks the export, without building the document: the debtor, the execution date and
     * the lines. Empty when the batch can be built.
     */
    public List<PaymentIssue> check(PaymentsWorkspace workspace, PaymentBatch batch, DebtorProfile debtor) {
        List<PaymentIssue> issues = new ArrayList<>();
        // Both checks always run, so debtor and date problems are reported together.
        boolean debtorValid = checkDebtor(batch, debtor, issues);
        LocalDate executionDate = checkExecutionDate(batch, issues);
        // The XML scan needs a usable debtor and a parsed date, so it is skipped when either
        // failed.
        if (debtorValid && executionDate != null) {
            // The debtor data as it will appear in the document for the execution date.
            for (XmlCharacterValidation.Finding finding
                    : XmlCharacterValidation.scan(debtor.toDebtorInformations(executionDate))) {
                issues.add(new PaymentIssue(null, ServiceText.t("payments.export.companyProblem",
                        debtor.getName(), finding.message())));
            }
        }
        // An empty batch is reported; toRows then adds nothing.
        if (batch.getLines().isEmpty()) {
            issues.add(new PaymentIssue(null, ServiceText.t("payments.export.noPayments")));
        }
        // Rows are built with the preview prefix only to collect the line issues.
        toRows(workspace, batch, PREVIEW_PREFIX, issues);
        return issues;
    }

    /**
     * The debtor must exist, be the batch's own and have no profile problem. Returns whether it
     * is usable; problems are recorded in {@code out}.
     */
    private static boolean checkDebtor(PaymentBatch batch, DebtorProfile debtor, List<PaymentIssue> out) {
        if (debtor == null) {
            out.add(new PaymentIssue(null, ServiceText.t("payments.export.companyGone")));
            return false;
        }
        // A debtor of another profile stops here, before its own profile problems are listed.
        if (!debtor.getId().equals(batch.getDebtorProfileId())) {
            out.add(new PaymentIssue(null, ServiceText.t("payments.export.otherCompany")));
            return false;
        }
        List<String> problems = ProfileValidation.debtorProblems(debtor);
        for (String problem : problems) {
            out.add(new PaymentIssue(null, ServiceText.t("payments.export.companyProblem", debtor.getName(), problem)));
        }
        // Usable only with no problem at all, though every problem is still recorded.
        return problems.isEmpty();
    }

    /**
     * The execution date must be an ISO date not in the past. Returns the parsed date, or
     * {@code null} once a problem has been recorded in {@code out}.
     */
    private static LocalDate checkExecutionDate(PaymentBatch batch, List<PaymentIssue> out) {
        LocalDate date;
        try {
            // A null date lands here too and is reported the same as a malformed one.
            date = LocalDate.parse(batch.getExecutionDate());
        } catch (DateTimeParseException | NullPointerException e) {
            out.add(new PaymentIssue(null, ServiceText.t("payments.export.dateMissing")));
            return null;
        }
        // Compared with today in the system default zone; today itself is accepted.
        if (date.isBefore(LocalDate.now())) {
            out.add(new PaymentIssue(null, ServiceText.t("payments.workspace.dateInPast", ServiceText.date(date))));
            return null;
        }
        return date;
    }

    /**
     * Checks the batch, then builds the document and the exported lines.
     *
     * @throws PaymentValidationException when {@link #check} reports any issue
     */
    public BuiltPayments build(PaymentsWorkspace workspace, PaymentBatch batch, DebtorProfile debtor,
                               String endToEndPrefix) throws Exception {
        // Every check runs again, so build never goes on with a batch check would reject.
        List<PaymentIssue> issues = check(workspace, batch, debtor);
        if (!issues.isEmpty()) {
            throw new PaymentValidationException(issues);
        }
        // check passed, so no row is null and rows.get(i) belongs to batch.getLines().get(i); the
        // issues list is discarded. The real prefix replaces the preview one here.
        List<CreditTransferTransactionInformation> rows = toRows(workspace, batch, endToEndPrefix, new ArrayList<>());
        PainVersion version = versionOf(batch);
        DebtorInformations debtorInformations = debtor.toDebtorInformations(
                LocalDate.parse(batch.getExecutionDate()));
        CsvToBeans pipeline = new CsvToBeans(debtorInformations);
        if (version != PainVersion.PAIN_001_001_02) {
            // Only pain.001.001.02 requires the creditor agent.
            pipeline.allowMissingCreditorAgent();
        }
        Document document = pipeline.build(rows);
        List<ExportedPayment> lines = new ArrayList<>(rows.size());
        // Pairs lines and rows by index, relying on toRows keeping batch order.
        for (int i = 0; i < rows.size(); i++) {
            PaymentLine line = batch.getLines().get(i);
            CreditTransferTransactionInformation row = rows.get(i);
            lines.add(new ExportedPayment(line.getId(), line.getBeneficiaryId(),
                    row.getCreditor().getName(),
                    row.getCreditorAccount().getAccountIdentification().getIban(),
                    row.getCreditorAgent() == null ? null
                            : row.getCreditorAgent().getFinancialInstitutionIdentification().getBic(),
                    // No creditor address is kept for pain.001.001.02.
                    version == PainVersion.PAIN_001_001_02 ? null : row.getCreditor().getPostalAddress(),
                    row.getAmount().getInstructedAmount().getInstructedAmount(),
                    row.getRemittanceInformation() == null ? null : row.getRemittanceInformation().getUnstructured(),
                    row.getPaymentIdentification().getEndToEndIdentification()));
        }
        // The first entry is read as the transaction count and must parse as an int; the second is
        // the total amount.
        List<String> summary = pipeline.getTableResult();
        return new BuiltPayments(document, version,
                document.getPain().getGroupHeader().getMessageIdentification(),
                Integer.parseInt(summary.get(0)), summary.get(1), lines);
    }

    /** The built document with its summary and exported lines. */
    public static final class BuiltPayments {

        private final Document document;
        private final PainVersion version;
        private final String messageId;
        private final int transactionCount;
        private final String totalAmount;
        private final List<ExportedPayment> lines;

        BuiltPayments(Document document, PainVersion version, String messageId,
                      int transactionCount, String totalAmount, List<ExportedPayment> lines) {
            this.document = document;
            this.version = version;
            this.messageId = messageId;
            this.transactionCount = transactionCount;
            this.totalAmount = totalAmount;
            // A read-only view of the list passed in, not a copy.
            this.lines = Collections.unmodifiableList(lines);
        }

        public Document getDocument() {
            return document;
        }

        public PainVersion getVersion() {
            return version;
        }

        public String getMessageId() {
            return messageId;
        }

        public int getTransactionCount() {
            return transactionCount;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public List<ExportedPayment> getLines() {
            return lines;
        }
    }

    /**
     * Lines into rows, in the order of the batch. {@code null} stands for a line whose beneficiary
     * no longer exists, so the result stays aligned with {@link PaymentBatch#getLines()}; the
     * problems found are recorded in {@code out}.
     */
    private List<CreditTransferTransactionInformation> toRows(PaymentsWorkspace workspace, PaymentBatch batch,
                                                              String prefix, List<PaymentIssue> out) {
        // Only pain.001.001.02 needs a BIC per line.
        boolean bicRequired = versionOf(batch) == PainVersion.PAIN_001_001_02;
        List<CreditTransferTransactionInformation> rows = new ArrayList<>();
        int position = 0;
        for (PaymentLine line : batch.getLines()) {
            position++;
            // A null beneficiary id counts as a deleted beneficiary. The null row keeps index
            // alignment, and position still advances so message numbers match the batch.
            Beneficiary beneficiary = line.getBeneficiaryId() == null ? null
                    : workspace.findBeneficiary(line.getBeneficiaryId());
            if (beneficiary == null) {
                out.add(new PaymentIssue(line.getId(), ServiceText.t("payments.workspace.lineBeneficiaryGone", String.valueOf(position))));
                rows.add(null);
                continue;
            }
            // Lines are numbered from 1 in the messages.
            String number = String.valueOf(position);
            String name = beneficiary.getName();
            String amount = line.getAmount();
            // On failure the raw amount stays; a null one is sent as "" below. Bean validation
            // amount violations are filtered later so the problem is reported once.
            try {
                amount = Amounts.canonical(line.getAmount());
            } catch (IllegalArgumentException e) {
                out.add(new PaymentIssue(line.getId(), ServiceText.t("payments.workspace.lineProblem", number, name, e.getMessage())));
            }
            if (bicRequired && isBlank(beneficiary.getBic())) {
                out.add(new PaymentIssue(line.getId(), ServiceText.t("payments.export.bicRequired", number, name)));
            }
            CreditTransferTransactionInformation row = new CreditTransferTransactionInformation(
                    new PaymentIdentification(prefix + "-" + position),
                    new Amount(new InstructedAmount(amount == null ? "" : amount)));
            Creditor creditor = new Creditor(beneficiary.getName());
            // Address copied as stored; build leaves it out of the exported line for
            // pain.001.001.02.
            creditor.setPostalAddress(beneficiary.getAddress());
            row.setCreditor(creditor);
            row.setCreditorAccount(new CreditorAccount(new AccountIdentification(beneficiary.getIban())));
            if (!isBlank(beneficiary.getBic())) {
                row.setCreditorAgent(new CreditorAgent(new FinancialInstitutionIdentification(beneficiary.getBic())));
            }
            // A blank remittance is left out rather than sent empty. It is trimmed before the
            // length check, so surrounding spaces do not count against 140.
            if (!isBlank(line.getRemittance())) {
                row.setRemittanceInformation(new RemittanceInformation(line.getRemittance().trim()));
                for (String problem : rules.remittanceProblems(line.getRemittance().trim())) {
                    out.add(new PaymentIssue(line.getId(),
                            ServiceText.t("payments.workspace.lineProblem", number, name, problem)));
                }
            }
            for (ConstraintViolation<CreditTransferTransactionInformation> violation
                    : validator.validate(row)) {
                // A missing creditor agent is handled by the version rule above, and amount
                // problems are already reported from Amounts.canonical.
                if (!CsvToBeans.isMissingCreditorAgent(violation) && !isAmountViolation(violation)) {
                    out.add(new PaymentIssue(line.getId(),
                            ServiceText.t("payments.workspace.lineProblem", number, name, violation.getMessage())));
                }
            }
            // The XML scan runs on the full row, so one row can give both bean validation and
            // character issues.
            for (XmlCharacterValidation.Finding finding : XmlCharacterValidation.scan(row)) {
                out.add(new PaymentIssue(line.getId(),
                        ServiceText.t("payments.workspace.lineProblem", number, name, finding.message())));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Whether the violation concerns the amount of the row. */
    private static boolean isAmountViolation(ConstraintViolation<?> violation) {
        // A prefix match, so any property path starting with "amount", nested or not, is treated
        // as an amount problem.
        return violation.getPropertyPath().toString().startsWith("amount");
    }

    private static boolean isBlank(String value) {
        // Whitespace-only counts as blank.
        return value == null || value.trim().isEmpty();
    }
}
