/*
 * Turns direct debit rows from a CSV file, a Reader or a bean list into a pain.008 Document008.
 * read parses rows into DirectDebitTransactionInformation beans and hands them to build. build
 * normalizes debtor IBAN and BIC, then validateRows gathers every row problem into one exception.
 * Only after that does createDocument load and check the creditor, group rows by sequence type
 * into payment information blocks and assemble the group header. createDocument also stores a
 * summary in tableResult, so getTableResult is only meaningful after a successful build, and each
 * build overwrites it.
 */
package com.brirelio.service.dd;

import com.opencsv.bean.CsvToBeanBuilder;
import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitTransactionInformation;
import com.brirelio.model.dd.MandateCollectionDateRule;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.model.pain008.Document008;
import com.brirelio.service.CsvSourceReader;
import com.brirelio.service.CsvToBeans;
import com.brirelio.service.MessageIdGenerator;
import com.brirelio.service.XmlCharacterValidation;
import com.brirelio.service.i18n.ServiceMessageInterpolator;
import com.brirelio.service.i18n.ServiceText;

import java.io.File;
import java.io.Reader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

public class DirectDebitCsvToBeans {

    private final Validator validator;
    private final LocalDate requestedCollectionDate;
    private final DirectDebitScheme scheme;
    /** Creditor supplied by a profile, or {@code null} to read the configuration file. */
    private final CreditorInformations explicitCreditor;
    /**
     * Summary of the last built document: transaction count, formatted total and collection date,
     * in that order.
     */
    private List<String> tableResult;

    public DirectDebitCsvToBeans(LocalDate requestedCollectionDate) {
        this(requestedCollectionDate, DirectDebitScheme.CORE);
    }

    public DirectDebitCsvToBeans(LocalDate requestedCollectionDate, DirectDebitScheme scheme) {
        this(requestedCollectionDate, scheme, null, false);
    }

    public DirectDebitCsvToBeans(LocalDate requestedCollectionDate, DirectDebitScheme scheme, CreditorInformations creditor) {
        this(requestedCollectionDate, scheme, creditor, true);
    }

    /**
     * creditorRequired is true only for the public three-argument constructor, which must get a
     * creditor. The other constructors pass null so the configuration file is read at build time.
     * The date check compares with today, so today itself is accepted and yesterday is rejected.
     */
    private DirectDebitCsvToBeans(LocalDate requestedCollectionDate, DirectDebitScheme scheme, CreditorInformations creditor, boolean creditorRequired) {
        if (creditorRequired && creditor == null) {
            throw new IllegalArgumentException("The direct debit creditor is mandatory");
        }
        if (requestedCollectionDate == null) {
            throw new IllegalArgumentException("The requested collection date is mandatory");
        }
        if (requestedCollectionDate.isBefore(LocalDate.now())) {
            throw new IllegalArgumentException(ServiceText.t("generation.collectionDatePast", requestedCollectionDate.toString()));
        }
        if (scheme == null) {
            throw new IllegalArgumentException("The direct debit scheme is mandatory (CORE or B2B)");
        }
        this.requestedCollectionDate = requestedCollectionDate;
        this.scheme = scheme;
        this.explicitCreditor = creditor;
        // Raises the org.hibernate logger threshold to SEVERE for the whole process, so
        // lower-level records from that logger hierarchy are dropped.
        Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);
        this.validator = ServiceMessageInterpolator.newValidator();
    }

    public Document008 read(String inputFile) throws Exception {
        // The reader comes from CsvSourceReader and is closed once parsing and document building
        // finish or fail.
        try (Reader reader = CsvSourceReader.open(new File(inputFile))) {
            return read(reader);
        }
    }

    public Document008 read(Reader reader) throws Exception {
        CsvToBeanBuilder<DirectDebitTransactionInformation> builder = new CsvToBeanBuilder<>(reader);
        builder.withType(DirectDebitTransactionInformation.class);
        builder.withIgnoreLeadingWhiteSpace(true);
        // With exceptions enabled, the first unparsable line aborts parse instead of being
        // collected, so row validation below only sees rows that mapped cleanly.
        builder.withThrowExceptions(true);
        List<DirectDebitTransactionInformation> transactions = builder.build().parse();
        return build(transactions);
    }

    public Document008 build(List<DirectDebitTransactionInformation> transactions) throws Exception {
        // An empty list, such as a CSV with nothing but a header, fails here before any creditor
        // lookup or configuration read.
        if (transactions.isEmpty()) {
            throw new Exception(ServiceText.t("generation.noTransactions"));
        }
        // Normalize debtor IBAN and BIC before validation.
        for (DirectDebitTransactionInformation item : transactions) {
            // Normalization mutates the caller's beans and must precede validateRows, so the IBAN
            // and BIC constraints check the normalized values.
            item.setDebtorIban(SepaFieldNormalizer.iban(item.getDebtorIban()));
            item.setDebtorBic(SepaFieldNormalizer.bic(item.getDebtorBic()));
        }
        validateRows(transactions);
        return createDocument(transactions);
    }

    private void validateRows(List<DirectDebitTransactionInformation> transactions) throws Exception {
        StringBuilder errors = new StringBuilder();
        // Reported row numbers are index + 2: one for one-based counting and one for the header
        // line. The first bean, at index 0, is reported as row 2.
        for (int index = 0; index < transactions.size(); index++) {
            Set<ConstraintViolation<DirectDebitTransactionInformation>> violations = validator.validate(transactions.get(index));
            for (ConstraintViolation<DirectDebitTransactionInformation> violation : violations) {
                errors.append(ServiceText.t("generation.rowIssue", String.valueOf(index + 2), violation.getMessage())).append("\n");
            }
            for (XmlCharacterValidation.Finding finding : XmlCharacterValidation.scan(transactions.get(index))) {
                errors.append(ServiceText.t("generation.rowIssue", String.valueOf(index + 2), finding.message())).append("\n");
            }
            // Domain rule not covered by bean validation: the mandate signature
            // date is checked against the requested collection date.
            String mandateOrder = MandateCollectionDateRule.violation(requestedCollectionDate, transactions.get(index).getMandateSignatureDate());
            if (mandateOrder != null) {
                errors.append(ServiceText.t("generation.rowIssue", String.valueOf(index + 2), mandateOrder)).append("\n");
            }
        }
        // Every row is checked before throwing, so a single exception lists all problems at once
        // under the shared invalid-file heading.
        if (errors.length() > 0) {
            throw new Exception(CsvToBeans.invalidInputFileHeading() + "\n" + errors.toString());
        }
    }

    private Document008 createDocument(List<DirectDebitTransactionInformation> transactions) throws Exception {
        // An explicit creditor wins. Otherwise the configuration file is read anew on each build,
        // which can throw its I/O or parse exceptions here.
        CreditorInformations creditor = explicitCreditor != null ? explicitCreditor : new CreditorInformations();
        validateCreditor(creditor);
        // Creditor values are checked for XML characters just like the CSV source.
        List<XmlCharacterValidation.Finding> configFindings = XmlCharacterValidation.scan(creditor);
        // The heading tells whether the bad characters came from a profile or from the
        // configuration file, followed by one "- " line per finding.
        if (!configFindings.isEmpty()) {
            StringBuilder msg = new StringBuilder(explicitCreditor != null
                    ? ServiceText.t("generation.creditorProfileXmlCharacter")
                    : ServiceText.t("generation.creditorConfigurationXmlCharacter"));
            for (XmlCharacterValidation.Finding f : configFindings) {
                msg.append("\n- ").append(f.message());
            }
            throw new Exception(msg.toString());
        }
        String messageId = generateMessageId();
        // Local time without zone or fractional seconds, for example 2025-03-14T09:05:00 for a
        // build at that second.
        String creationDateTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        String collectionDate = requestedCollectionDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

        // EnumMap iterates in SequenceType declaration order, so payment blocks follow that order
        // rather than CSV order. Within each group the CSV order is kept.
        Map<SequenceType, List<DirectDebitTransactionInformation>> byType = new EnumMap<>(SequenceType.class);
        BigDecimal nbOfTxsPerMsg = BigDecimal.ZERO;
        for (DirectDebitTransactionInformation transaction : transactions) {
            // Accumulates the control sum of all amounts, not a count. A decimal comma is
            // accepted, so "12,50" and "7.25" add up to 19.75.
            nbOfTxsPerMsg = nbOfTxsPerMsg.add(new BigDecimal(normalizedAmount(transaction.getAmount())));
            List<DirectDebitTransactionInformation> group = byType.get(transaction.sequenceType());
            if (group == null) {
                group = new ArrayList<>();
                byType.put(transaction.sequenceType(), group);
            }
            group.add(transaction);
        }

        // Locale.US forces a dot decimal separator. Formatting a BigDecimal with %.2f rounds half
        // up, so a total of 10.005 becomes "10.01".
        Document008.GroupHeader groupHeader = new Document008.GroupHeader(messageId, creationDateTime,
                Integer.toString(transactions.size()), String.format(Locale.US, "%.2f", nbOfTxsPerMsg),
                new Document008.Party(creditor.name, initiatingPartyIdentification(creditor)));
        tableResult = new ArrayList<>();
        tableResult.add(Integer.toString(transactions.size()));
        tableResult.add(String.format(Locale.US, "%.2f", nbOfTxsPerMsg));
        tableResult.add(collectionDate);

        List<Document008.PaymentInformation> paymentInformations = new ArrayList<>();
        int paymentInfoIndex = 1;
        for (Map.Entry<SequenceType, List<DirectDebitTransactionInformation>> group : byType.entrySet()) {
            // Payment information ids are the message id plus a one-based suffix, so two sequence
            // types yield "<messageId>-1" and "<messageId>-2".
            paymentInformations.add(createPaymentInformation(messageId + "-" + paymentInfoIndex++, group.getKey(),
                    group.getValue(), creditor, collectionDate));
        }

        return new Document008(new Document008.CustomerDirectDebitInitiation(groupHeader, paymentInformations));
    }

    private Document008.PaymentInformation createPaymentInformation(String paymentInformationId, SequenceType sequenceType,
            List<DirectDebitTransactionInformation> transactions, CreditorInformations creditor, String collectionDate) {
        List<Document008.DirectDebitTransaction> directDebitTransactions = new ArrayList<>();
        for (DirectDebitTransactionInformation transaction : transactions) {
            directDebitTransactions.add(createTransaction(transaction));
        }
        // Every block carries the same scheme, collection date and creditor data; only the
        // sequence type and the transactions differ between blocks.
        return new Document008.PaymentInformation(paymentInformationId,
                new Document008.PaymentTypeInformation(scheme.name(), sequenceType.name()), collectionDate,
                new Document008.Party(creditor.name), new Document008.Account(creditor.iban),
                Document008.Agent.ofBicOrNotProvided(creditor.bic),
                new Document008.CreditorSchemeIdentification(cleanCreditorId(creditor.creditorId)),
                directDebitTransactions);
    }

    private Document008.DirectDebitTransaction createTransaction(DirectDebitTransactionInformation transaction) {
        // Each amount is normalized and rounded exactly like the control sum, so the formatted
        // amounts are consistent with the header total.
        String amount = String.format(Locale.US, "%.2f", new BigDecimal(normalizedAmount(transaction.getAmount())));
        String information = transaction.getRemittanceInformation();
        // Blank or whitespace-only remittance text gives a null, leaving the block out of the
        // transaction.
        Document008.RemittanceInformation remittance = information == null || information.trim().isEmpty() ? null
                : new Document008.RemittanceInformation(information.trim());
        // End-to-end id, mandate id, signature date and debtor name are trimmed without null
        // checks, while debtor IBAN and BIC were already normalized in build.
        return new Document008.DirectDebitTransaction(
                new Document008.PaymentIdentification(transaction.getEndToEndId().trim()),
                new Document008.InstructedAmount(amount, "EUR"),
                new Document008.DirectDebitTransactionDetails(new Document008.MandateRelatedInformation(
                        transaction.getMandateId().trim(), transaction.getMandateSignatureDate().trim())),
                Document008.Agent.ofBicOrNotProvided(transaction.getDebtorBic()),
                new Document008.Party(transaction.getDebtorName().trim()),
                new Document008.Account(transaction.getDebtorIban()), remittance);
    }

    private static Document008.OrganisationPartyIdentification initiatingPartyIdentification(CreditorInformations creditor) {
        InitiatingPartyIdentifier id = creditor.initiatingPartyIdentifier;
        // No configured identifier means the initiating party is emitted with a name only.
        if (id == null) {
            return null;
        }
        return Document008.OrganisationPartyIdentification.of(id.getId(), id.getSchemeCode(),
                id.getSchemeProprietary(), id.getIssuer());
    }

    private void validateCreditor(CreditorInformations creditor) throws Exception {
        Set<ConstraintViolation<CreditorInformations>> violations = validator.validate(creditor);
        if (!violations.isEmpty()) {
            StringBuilder errors = new StringBuilder();
            for (ConstraintViolation<CreditorInformations> violation : violations) {
                errors.append(violation.getMessage()).append("\n");
            }
            // As with the character check, the heading distinguishes a profile creditor from the
            // configuration file, followed by one violation message per line.
            throw new Exception(explicitCreditor != null
                    ? ServiceText.t("generation.creditorProfileInvalid") + "\n" + errors.toString()
                    : ServiceText.t("generation.creditorConfigurationInvalid") + "\n" + errors.toString());
        }
    }

    /**
     * Returns null until createDocument has completed once on this instance.
     */
    public List<String> getTableResult() {
        return tableResult;
    }

    private static String generateMessageId() {
        return MessageIdGenerator.generate("DD");
    }

    /**
     * Only trims and swaps a decimal comma for a dot; "1.234,56" becomes "1.234.56", which
     * BigDecimal then rejects.
     */
    private static String normalizedAmount(String amount) {
        return amount.trim().replace(',', '.');
    }

    private static String cleanCreditorId(String creditorId) {
        // Strips all whitespace and upper-cases with Locale.ROOT, so "de98 zzz 0999" becomes
        // "DE98ZZZ0999" regardless of the default locale.
        return creditorId.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

}
