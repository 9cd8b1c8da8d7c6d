package com.brirelio.service;

import com.brirelio.model.CreditTransferTransactionInformation;
import com.brirelio.model.Document;
import com.brirelio.model.PostalAddress;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.service.i18n.ServiceMessageInterpolator;
import com.brirelio.service.i18n.ServiceText;
import com.opencsv.bean.CsvToBeanBuilder;

import java.io.File;
import java.io.Reader;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.constraints.NotNull;

/**
 * Turns credit transfer rows into a pain.001 {@link Document}: each row is normalized and
 * validated, every problem is gathered before failing, then one payment information block is
 * built for the debtor. The summary of the last successful build stays on the instance.
 */
public class CsvToBeans {

    private final Validator validator;
    private final DebtorInformations debtor;
    private boolean creditorAgentOptional;
    /** [transaction count, total "%.2f"]; null until a build succeeds. */
    private List<String> tableResult;

    public CsvToBeans(DebtorInformations debtor) {
        this.debtor = debtor;
        Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);
        this.validator = ServiceMessageInterpolator.newValidator();
    }

    /** Lets rows go without a BIC (pain.001.001.03 and .09); pain.001.001.02 requires one. */
    public CsvToBeans allowMissingCreditorAgent() {
        this.creditorAgentOptional = true;
        return this;
    }

    /** The heading that starts the message of a refused input file. */
    public static String invalidInputFileHeading() {
        return ServiceText.t("generation.invalidInputFile");
    }

    /** Whether the violation is the missing creditor agent (no BIC on the row). */
    public static boolean isMissingCreditorAgent(ConstraintViolation<?> violation) {
        return CreditTransferTransactionInformation.CREDITOR_AGENT.equals(violation.getPropertyPath().toString())
                && violation.getConstraintDescriptor().getAnnotation() instanceof NotNull;
    }

    public Document read(String inputFile) throws Exception {
        try (Reader reader = CsvSourceReader.open(new File(inputFile))) {
            return read(reader);
        }
    }

    public Document read(Reader reader) throws Exception {
        List<CreditTransferTransactionInformation> rows = new CsvToBeanBuilder<CreditTransferTransactionInformation>(reader)
                .withType(CreditTransferTransactionInformation.class)
                .withIgnoreLeadingWhiteSpace(true)
                .withThrowExceptions(true)
                .build().parse();
        return build(rows);
    }

    public Document build(List<CreditTransferTransactionInformation> transactions) throws Exception {
        if (transactions.isEmpty()) {
            throw new Exception(ServiceText.t("generation.noTransactions"));
        }
        for (CreditTransferTransactionInformation row : transactions) {
            normalize(row);
        }
        validate(transactions);

        String messageId = MessageIdGenerator.generate("CT");
        BigDecimal total = BigDecimal.ZERO;
        for (CreditTransferTransactionInformation row : transactions) {
            BigDecimal amount = new BigDecimal(row.getAmount().getInstructedAmount().getInstructedAmount());
            total = total.add(amount);
        }
        String controlSum = String.format(Locale.US, "%.2f", total);
        Document.Party initiatingParty = new Document.Party(debtor.initiatingPartyName, null,
                debtor.initiatingPartyIdentifier);
        Document.GroupHeader header = new Document.GroupHeader(messageId,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")),
                Integer.toString(transactions.size()), controlSum, initiatingParty);
        Document.PaymentInformation payment = new Document.PaymentInformation(messageId + "-1",
                debtor.requestedExecutionDate, new Document.Party(debtor.name, debtor.address, null),
                debtor.iban, debtor.bic, new ArrayList<>(transactions));

        tableResult = new ArrayList<>();
        tableResult.add(Integer.toString(transactions.size()));
        tableResult.add(controlSum);
        return new Document(new Document.Pain(header, payment));
    }

    public List<String> getTableResult() {
        return tableResult;
    }

    /**
     * Trims the texts, normalizes IBAN and BIC, writes the amount with two decimals and drops the
     * empty optional blocks (no BIC, no address, no remittance text).
     */
    private static void normalize(CreditTransferTransactionInformation row) {
        if (row.getCreditor() != null) {
            row.getCreditor().setName(trim(row.getCreditor().getName()));
            PostalAddress address = row.getCreditor().getPostalAddress();
            if (address != null) {
                row.getCreditor().setPostalAddress(address.isEmpty() ? null : new PostalAddress(trim(address.getStreet()),
                        trim(address.getBuildingNumber()), trim(address.getPostcode()), trim(address.getTown()),
                        address.getCountry() == null ? null : address.getCountry().trim().toUpperCase(Locale.ROOT)));
            }
        }
        if (row.getCreditorAccount() != null && row.getCreditorAccount().getAccountIdentification() != null) {
            row.getCreditorAccount().getAccountIdentification()
                    .setIban(SepaFieldNormalizer.iban(row.getCreditorAccount().getAccountIdentification().getIban()));
        }
        if (row.getCreditorAgent() != null) {
            String bic = row.getCreditorAgent().getFinancialInstitutionIdentification() == null ? null
                    : SepaFieldNormalizer.bic(row.getCreditorAgent().getFinancialInstitutionIdentification().getBic());
            if (bic == null) {
                row.setCreditorAgent(null);
            } else {
                row.getCreditorAgent().getFinancialInstitutionIdentification().setBic(bic);
            }
        }
        if (row.getPaymentIdentification() != null) {
            row.getPaymentIdentification().setEndToEndIdentification(trim(row.getPaymentIdentification().getEndToEndIdentification()));
        }
        if (row.getRemittanceInformation() != null) {
            String text = trim(row.getRemittanceInformation().getUnstructured());
            row.setRemittanceInformation(text == null ? null : row.getRemittanceInformation());
            if (text != null) {
                row.getRemittanceInformation().setUnstructured(text);
            }
        }
        if (row.getAmount() != null && row.getAmount().getInstructedAmount() != null) {
            String raw = row.getAmount().getInstructedAmount().getInstructedAmount();
            try {
                row.getAmount().getInstructedAmount().setInstructedAmount(
                        String.format(Locale.US, "%.2f", new BigDecimal(raw.trim().replace(',', '.'))));
            } catch (RuntimeException e) {
                // left as typed: @ValidAmount reports it
            }
        }
    }

    private void validate(List<CreditTransferTransactionInformation> transactions) throws Exception {
        StringBuilder errors = new StringBuilder();
        for (int index = 0; index < transactions.size(); index++) {
            String row = String.valueOf(index + 2);
            CreditTransferTransactionInformation transaction = transactions.get(index);
            for (ConstraintViolation<CreditTransferTransactionInformation> violation : validator.validate(transaction)) {
                if (!(creditorAgentOptional && isMissingCreditorAgent(violation))) {
                    errors.append(ServiceText.t("generation.rowIssue", row, violation.getMessage())).append("\n");
                }
            }
            for (XmlCharacterValidation.Finding finding : XmlCharacterValidation.scan(transaction)) {
                errors.append(ServiceText.t("generation.rowIssue", row, finding.message())).append("\n");
            }
        }
        for (ConstraintViolation<DebtorInformations> violation : validator.validate(debtor)) {
            errors.append(violation.getMessage()).append("\n");
        }
        for (XmlCharacterValidation.Finding finding : XmlCharacterValidation.scan(debtor)) {
            errors.append(finding.message()).append("\n");
        }
        if (errors.length() > 0) {
            throw new Exception(invalidInputFileHeading() + "\n" + errors);
        }
    }

    private static String trim(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
