package com.brirelio.pro.diagnostics;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.exceptions.CsvException;
import com.brirelio.model.CreditTransferTransactionInformation;
import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PainVersion;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.pro.mapping.HeaderMappingReader;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.pro.mapping.PaymentTypeHeaderGuard;
import com.brirelio.service.CsvSourceReader;
import com.brirelio.service.DebtorInformations;
import com.brirelio.service.XmlCharacterValidation;
import com.brirelio.service.i18n.ServiceMessageInterpolator;
import com.brirelio.service.i18n.ServiceText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

/**
 * Produces structured, localized diagnostics for files before generating a pain.001 file. Reuses the credit-transfer
 * field rules ({@link CreditTransferTransactionInformation}) and debtor rules ({@link DebtorInformations}).
 *
 * Without a mapping, the CSV is read through {@link CsvSourceReader}; with a mapping, through
 * {@link HeaderMappingReader}.
 *
 * Field labels returned in diagnostics are user-friendly tokens (not raw engine property paths); row-level
 * diagnostics also carry the CSV line number. Display text is localized through {@link ServiceText}.
 */
public class FileValidationDiagnostics {

    private final Validator validator;

    /**
     * The log level is set on the shared "org.hibernate" logger, so it applies to every user of
     * that logger in the process, not just this instance.
     */
    public FileValidationDiagnostics() {
        // Silence Hibernate Validator's console warnings; validation failures are still reported as diagnostics.
        Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);
        // One validator is built here and reused for every analyze call and every row.
        this.validator = ServiceMessageInterpolator.newValidator();
    }

    /** Analyze the CSV + debtor configuration with no mapping and no pain.001 version. */
    public ValidationReportData analyze(String csvFile, LocalDate executionDate) {
        return analyze(csvFile, executionDate, null);
    }

    /**
     * Analyze the CSV + debtor configuration. When no mapping is supplied, reads the file with the standard
     * {@link CsvSourceReader} reader. When a mapping is supplied, reads the user's own columns via
     * {@link HeaderMappingReader}.
     */
    public ValidationReportData analyze(String csvFile, LocalDate executionDate, ImportMapping mapping) {
        return analyze(csvFile, executionDate, mapping, null);
    }

    /**
     * Analyze the CSV + debtor configuration with the user's chosen pain.001 version, so warnings that depend on the
     * version (e.g. the pain.001.001.02 initiating-party identifier scheme limitation) are only surfaced when relevant.
     * A {@code null} version disables those version-conditional warnings.
     */
    public ValidationReportData analyze(String csvFile, LocalDate executionDate, ImportMapping mapping,
            PainVersion version) {
        List<Diagnostic> diagnostics = new ArrayList<>();

        // Debtor findings are always added before row findings, and the CSV is checked even when
        // the debtor configuration fails.
        validateDebtorConfiguration(executionDate, version, diagnostics);
        AmountTotals totals = validateTransactions(csvFile, mapping, diagnostics);

        // transactionCount stays null when the file could not be parsed at all. formattedTotal
        // stays null whenever any row lacks a usable amount.
        return new ValidationReportData(diagnostics, totals.transactionCount, totals.formattedTotal);
    }

    // --- Debtor / execution-date validation --------------------------------------------------

    private void validateDebtorConfiguration(LocalDate executionDate, PainVersion version, List<Diagnostic> diagnostics) {
        try {
            // A missing configuration file, a rejected execution date and any other failure are
            // each mapped to a distinct diagnostic by the catches below. FileNotFoundException
            // must stay ahead of Exception.
            DebtorInformations debtor = new DebtorInformations(executionDate);
            for (ConstraintViolation<DebtorInformations> v : validator.validate(debtor)) {
                String leaf = leafOf(v.getPropertyPath().toString());
                String field = debtorFieldLabel(leaf);
                // Debtor findings have no CSV line and no suggestion.
                diagnostics.add(Diagnostic.error(null, field, v.getMessage(), null));
            }
            // Warn when the initiating-party identifier carries a scheme and pain.001.001.02 is selected.
            if (version == PainVersion.PAIN_001_001_02 && debtor.initiatingPartyIdentifier != null
                    && debtor.initiatingPartyIdentifier.hasScheme()) {
                diagnostics.add(Diagnostic.warning(null, ServiceText.t("diagnostics.field.initiatingPartyIdentifier"),
                        InitiatingPartyIdentifier.schemeNotInPain00102(), null));
            }
            // XML-safety of the debtor identity fields, appended after the engine's own findings.
            for (XmlCharacterValidation.Finding f : XmlCharacterValidation.scan(debtor)) {
                diagnostics.add(Diagnostic.error(null, f.getFieldKey(), f.message(), XmlCharacterValidation.suggestion()));
            }
        } catch (FileNotFoundException e) {
            diagnostics.add(Diagnostic.error(null, ServiceText.t("diagnostics.field.debtorConfiguration"),
                    ServiceText.t("diagnostics.debtorNotConfigured"),
                    ServiceText.t("diagnostics.debtorNotConfigured.suggestion")));
        } catch (IllegalArgumentException e) {
            // Falls back to a generic localized line when the exception carries no message.
            diagnostics.add(Diagnostic.error(null, ServiceText.t("diagnostics.field.executionDate"),
                    e.getMessage() == null ? ServiceText.t("diagnostics.executionDateInvalid") : e.getMessage(),
                    ServiceText.t("diagnostics.executionDateInvalid.suggestion")));
        } catch (Exception e) {
            diagnostics.add(Diagnostic.error(null, ServiceText.t("diagnostics.field.debtorConfiguration"),
                    ServiceText.t("diagnostics.debtorUnreadable"),
                    ServiceText.t("diagnostics.debtorUnreadable.suggestion")));
        }
    }

    // --- Transaction CSV validation ----------------------------------------------------------

    private AmountTotals validateTransactions(String csvFile, ImportMapping mapping, List<Diagnostic> diagnostics) {
        AmountTotals totals = new AmountTotals();

        // Refuse direct debit data up front when the file is read without a mapping.
        if (mapping == null && looksLikeDirectDebitInput(csvFile)) {
            diagnostics.add(Diagnostic.error(null, ServiceText.t("diagnostics.field.paymentType"),
                    PaymentTypeHeaderGuard.creditTransferModeMessage(),
                    ServiceText.t("diagnostics.directDebitInput.suggestion")));
            // Nothing is parsed, so the count and total are both left null.
            return totals;
        }

        try (Reader reader = openReader(csvFile, mapping)) {
            // The raw builder needs the unchecked cast. Because exceptions are not thrown, bad
            // lines are captured and skipped, and parse() still returns every row that did bind.
            @SuppressWarnings({ "unchecked", "rawtypes" })
            CsvToBean<CreditTransferTransactionInformation> csvToBean = new CsvToBeanBuilder(reader)
                    .withType(CreditTransferTransactionInformation.class)
                    .withIgnoreLeadingWhiteSpace(true)
                    .withThrowExceptions(false)
                    .build();

            List<CreditTransferTransactionInformation> rows = csvToBean.parse();
            Set<Long> failedLines = new HashSet<>();
            for (CsvException parseError : csvToBean.getCapturedExceptions()) {
                failedLines.add(parseError.getLineNumber());
                // A non-positive line number means the position is unknown, so the diagnostic
                // carries no line.
                Integer line = parseError.getLineNumber() > 0 ? (int) parseError.getLineNumber() : null;
                diagnostics.add(Diagnostic.error(line, null, ServiceText.t("diagnostics.lineUnreadable"),
                        ServiceText.t("diagnostics.lineUnreadable.suggestion")));
            }
            totals.transactionCount = rows.size();

            // The empty-file warning appears only when no lines failed. Otherwise the
            // unreadable-line errors already explain the missing rows.
            if (rows.isEmpty() && csvToBean.getCapturedExceptions().isEmpty()) {
                diagnostics.add(Diagnostic.warning(null, ServiceText.t("diagnostics.field.inputFile"),
                        ServiceText.t("diagnostics.noPayments"),
                        ServiceText.t("diagnostics.noTransactions.suggestion")));
                return totals;
            }

            // This counter advances once per bound row, starting at the first data line, and
            // steps over lines that failed to bind.
            int rowNumber = 2; // first data row follows the header
            // A single unusable amount suppresses the whole total rather than showing a partial
            // sum.
            boolean amountsUsable = true;
            BigDecimal runningTotal = BigDecimal.ZERO;
            // Maps each fingerprint to the first row that produced it, so later matches can cite
            // that row.
            Map<String, Integer> firstRowByFingerprint = new HashMap<>();
            for (CreditTransferTransactionInformation tx : rows) {
                while (failedLines.contains((long) rowNumber)) {
                    rowNumber++;
                }
                Set<ConstraintViolation<CreditTransferTransactionInformation>> violations = validator.validate(tx);
                for (ConstraintViolation<CreditTransferTransactionInformation> v : violations) {
                    String leaf = leafOf(v.getPropertyPath().toString());
                    String field = txFieldLabel(leaf);
                    String suggestion = txFieldSuggestion(leaf);
                    diagnostics.add(Diagnostic.error(rowNumber, field, v.getMessage(), suggestion));
                }
                // XML-safety of the transaction's fields, appended after the engine's own findings.
                for (XmlCharacterValidation.Finding finding : XmlCharacterValidation.scan(tx)) {
                    diagnostics.add(Diagnostic.error(rowNumber, finding.getFieldKey(), finding.message(),
                            XmlCharacterValidation.suggestion()));
                }

                BigDecimal parsed = parseAmount(tx);
                if (parsed == null) {
                    amountsUsable = false;
                } else {
                    runningTotal = runningTotal.add(parsed);
                }
                // The parsed amount is passed in, so rows with no usable amount never take part in
                // duplicate detection.
                addDuplicateWarning(tx, parsed, rowNumber, firstRowByFingerprint, diagnostics);
                addCharacterSetWarnings(tx, rowNumber, diagnostics);
                rowNumber++;
            }
            if (amountsUsable && !rows.isEmpty()) {
                // Locale.US forces a dot separator whatever the default locale. BigDecimal
                // formatting rounds half up, e.g. 10.5 + 3.255 = 13.755 -> "13.76". If every line
                // failed to bind, rows is empty and the total stays null.
                totals.formattedTotal = String.format(Locale.US, "%.2f", runningTotal);
            }
        } catch (FileNotFoundException e) {
            diagnostics.add(Diagnostic.error(null, ServiceText.t("diagnostics.field.inputFile"),
                    ServiceText.t("diagnostics.inputFileNotFound",
                            fileName(csvFile)),
                    ServiceText.t("diagnostics.inputFileNotFound.suggestion")));
        } catch (IllegalArgumentException e) {
            // Column mapping problems are reported with the exception's message.
            diagnostics.add(Diagnostic.error(null, ServiceText.t("diagnostics.field.columnMapping"),
                    e.getMessage(),
                    ServiceText.t("diagnostics.columnMapping.suggestion")));
        } catch (Exception e) {
            diagnostics.add(Diagnostic.error(null, ServiceText.t("diagnostics.field.inputFile"),
                    ServiceText.t("diagnostics.inputFileUnreadable"),
                    ServiceText.t("diagnostics.inputFileUnreadable.suggestion")));
        }
        // On every failure path the count may still be null; callers must accept a null count and
        // total.
        return totals;
    }

    /**
     * Opens the transaction source through the mapped reader when a mapping is given, or through the standard reader
     * otherwise.
     */
    private static Reader openReader(String csvFile, ImportMapping mapping) throws IOException {
        if (mapping == null) {
            return CsvSourceReader.open(new File(csvFile));
        }
        return HeaderMappingReader.open(Paths.get(csvFile), mapping);
    }

    private static boolean looksLikeDirectDebitInput(String csvFile) {
        try {
            return PaymentTypeHeaderGuard.looksLikeDirectDebit(Paths.get(csvFile));
        } catch (Exception e) {
            // An unreadable header is left to the reader path to report.
            return false;
        }
    }

    /** Parses the instructed amount; returns {@code null} when unparsable or not strictly above zero. */
    private static BigDecimal parseAmount(CreditTransferTransactionInformation tx) {
        try {
            String raw = tx.getAmount().getInstructedAmount().getInstructedAmount();
            if (raw == null) {
                return null;
            }
            // A comma decimal is accepted: "12,50" -> 12.50. "1.234,56" becomes "1.234.56", fails
            // to parse, and yields null.
            BigDecimal value = new BigDecimal(raw.trim().replace(',', '.'));
            // Zero and negative amounts are unusable, just like text that cannot be parsed.
            return value.signum() > 0 ? value : null;
        } catch (Exception e) {
            return null; // unparsable or an absent parent — treated as unusable for the total
        }
    }

    private static void addDuplicateWarning(CreditTransferTransactionInformation tx, BigDecimal amount,
            int rowNumber, Map<String, Integer> firstRowByFingerprint, List<Diagnostic> diagnostics) {
        String fingerprint = duplicateFingerprint(tx, amount);
        if (fingerprint == null) {
            return;
        }
        Integer firstRow = firstRowByFingerprint.get(fingerprint);
        if (firstRow == null) {
            firstRowByFingerprint.put(fingerprint, rowNumber);
        } else {
            // This field token matches the one txFieldLabel gives endToEndIdentification.
            diagnostics.add(Diagnostic.warning(rowNumber, "end_to_end_id",
                    ServiceText.t("diagnostics.duplicate.creditTransfer", String.valueOf(firstRow)),
                    ServiceText.t("diagnostics.duplicate.creditTransfer.suggestion")));
        }
    }

    private static String duplicateFingerprint(CreditTransferTransactionInformation tx, BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        String iban = creditorIban(tx);
        String endToEnd = endToEndReference(tx);
        // Blank and NOTPROVIDED references are excluded, so rows sharing a placeholder reference
        // are never reported as duplicates.
        if (iban == null || iban.trim().isEmpty() || !InteroperabilityWarnings.isMeaningfulReference(endToEnd)) {
            return null;
        }
        // The amount is canonicalised so equal values match: 10.0 and 10.00 both become "10".
        // toPlainString keeps stripTrailingZeros from yielding "1E+1".
        return SepaFieldNormalizer.iban(iban) + "|" + amount.stripTrailingZeros().toPlainString() + "|"
                + endToEnd.trim();
    }

    private static void addCharacterSetWarnings(CreditTransferTransactionInformation tx, int rowNumber,
            List<Diagnostic> diagnostics) {
        InteroperabilityWarnings.identifier(diagnostics, rowNumber, "end_to_end_id",
                ServiceText.t("fieldName.endToEndReference"), endToEndReference(tx));
        InteroperabilityWarnings.text(diagnostics, rowNumber, "name", ServiceText.t("fieldName.creditorName"),
                creditorName(tx));
        InteroperabilityWarnings.text(diagnostics, rowNumber, "information",
                ServiceText.t("fieldName.remittanceInformation"), remittanceInformation(tx));
    }

    /**
     * These accessors return null when any object along the chain is missing, instead of throwing.
     */
    private static String creditorIban(CreditTransferTransactionInformation tx) {
        try {
            return tx.getCreditorAccount().getAccountIdentification().getIban();
        } catch (Exception e) {
            return null;
        }
    }

    private static String endToEndReference(CreditTransferTransactionInformation tx) {
        try {
            return tx.getPaymentIdentification().getEndToEndIdentification();
        } catch (Exception e) {
            return null;
        }
    }

    private static String creditorName(CreditTransferTransactionInformation tx) {
        try {
            return tx.getCreditor().getName();
        } catch (Exception e) {
            return null;
        }
    }

    private static String remittanceInformation(CreditTransferTransactionInformation tx) {
        try {
            return tx.getRemittanceInformation().getUnstructured();
        } catch (Exception e) {
            return null;
        }
    }

    /** Maps a constraint property path leaf to a user-friendly field label, or {@code null} when unknown. */
    private static String txFieldLabel(String leaf) {
        // Labels are plain column-style tokens, except the whole postal address, which is
        // localized. An unknown leaf gives a null field.
        switch (leaf) {
            case "instructedAmount":
                return "amount";
            case "iban":
                return "IBAN";
            case "bic":
                return "BIC";
            case "name":
                return "name";
            case "endToEndIdentification":
                return "end_to_end_id";
            case "unstructured":
                return "information";
            case "postalAddress":
                return ServiceText.t("diagnostics.field.creditorAddress");
            case "town":
                return "town";
            case "country":
                return "country";
            case "street":
                return "street";
            case "buildingNumber":
                return "building_number";
            case "postcode":
                return "postcode";
            default:
                return null;
        }
    }

    /**
     * Individual address parts get no suggestion. Only the address as a whole does.
     */
    private static String txFieldSuggestion(String leaf) {
        switch (leaf) {
            case "instructedAmount":
                return ServiceText.t("diagnostics.suggestion.amount");
            case "iban":
                return ServiceText.t("diagnostics.suggestion.iban");
            case "bic":
                return ServiceText.t("diagnostics.suggestion.bic");
            case "name":
                return ServiceText.t("diagnostics.suggestion.creditorName");
            case "endToEndIdentification":
                return ServiceText.t("diagnostics.suggestion.endToEndReference");
            case "unstructured":
                return ServiceText.t("diagnostics.suggestion.remittanceInformation");
            case "postalAddress":
                return ServiceText.t("diagnostics.suggestion.creditorAddress");
            default:
                return null;
        }
    }

    /** Maps a debtor-constraint property path leaf to a user-friendly field label (never a raw engine path). */
    private static String debtorFieldLabel(String leaf) {
        // Unlike txFieldLabel, an unknown leaf falls back to the generic debtor configuration
        // label, so a debtor finding always has a field.
        switch (leaf) {
            case "name":
                return ServiceText.t("diagnostics.field.debtorName");
            case "iban":
                return ServiceText.t("diagnostics.field.debtorIban");
            case "bic":
                return ServiceText.t("diagnostics.field.debtorBic");
            case "initiatingPartyName":
                return ServiceText.t("diagnostics.field.initiatingPartyName");
            case "initiatingPartyIdentifier":
                return ServiceText.t("diagnostics.field.initiatingPartyIdentifier");
            case "requestedExecutionDate":
                return ServiceText.t("diagnostics.field.executionDate");
            case "address":
                return ServiceText.t("diagnostics.field.debtorAddress");
            default:
                return ServiceText.t("diagnostics.field.debtorConfiguration");
        }
    }

    /** Last dotted segment of a Bean Validation property path (e.g. {@code debtor.iban} -> {@code iban}). */
    private static String leafOf(String propertyPath) {
        // An empty leaf matches no case, so callers fall to their default branches.
        if (propertyPath == null || propertyPath.isEmpty()) {
            return "";
        }
        int dot = propertyPath.lastIndexOf('.');
        // For example, "creditorAccount.accountIdentification.iban" gives "iban"; a path with no
        // dot is returned as is.
        return dot < 0 ? propertyPath : propertyPath.substring(dot + 1);
    }

    private static String fileName(String path) {
        try {
            // If the path cannot be parsed, or has no file-name part, the raw string is used
            // instead.
            return Paths.get(path).getFileName().toString();
        } catch (Exception e) {
            return path;
        }
    }

    /** Mutable holder for the row count and formatted total computed while rows are validated. */
    private static final class AmountTotals {
        /**
         * Stays null until the CSV has been parsed.
         */
        Integer transactionCount;
        String formattedTotal;
    }
}
