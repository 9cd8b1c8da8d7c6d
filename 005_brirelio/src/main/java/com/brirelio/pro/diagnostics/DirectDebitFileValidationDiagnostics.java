/*
 * Analyzes a direct-debit CSV together with the creditor configuration and the chosen collection
 * date, and turns every problem found into a Diagnostic for the validation report. Each call to
 * analyze fills one shared list in a fixed order: the collection-date check first, then the
 * creditor configuration, then the CSV rows. Rows are bound to beans by OpenCSV with parse errors
 * captured, not thrown. Each bean then goes through Bean Validation, the XML character scan, the
 * mandate-date rule, amount parsing, duplicate detection and character-set warnings. The result
 * carries the diagnostics, the row count and a total that is set only when every amount parsed.
 */
package com.brirelio.pro.diagnostics;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.exceptions.CsvException;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.model.dd.DirectDebitTransactionInformation;
import com.brirelio.model.dd.MandateCollectionDateRule;
import com.brirelio.pro.mapping.HeaderMappingReader;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.service.CsvSourceReader;
import com.brirelio.service.XmlCharacterValidation;
import com.brirelio.service.dd.CreditorInformations;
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

public class DirectDebitFileValidationDiagnostics {

    /**
     * Built once in the constructor and reused for both the creditor and every row, so its message
     * interpolation applies to all constraint messages.
     */
    private final Validator validator;

    /**
     * Maps a bean property leaf to the column label shown in diagnostics. A leaf with no entry
     * yields null from get, so that violation is reported without a field.
     */
    private static final Map<String, String> TX_FIELD_LABELS = new HashMap<>();

    static {
        TX_FIELD_LABELS.put("debtorName", "name");
        TX_FIELD_LABELS.put("debtorIban", "IBAN");
        TX_FIELD_LABELS.put("debtorBic", "BIC");
        TX_FIELD_LABELS.put("amount", "amount");
        TX_FIELD_LABELS.put("endToEndId", "end_to_end_id");
        TX_FIELD_LABELS.put("remittanceInformation", "information");
        TX_FIELD_LABELS.put("mandateId", "mandate_id");
        TX_FIELD_LABELS.put("mandateSignatureDate", "mandate_signature_date");
        TX_FIELD_LABELS.put("sequenceType", "sequence_type");
    }

    /**
     * Gives the localized fix hint for a transaction property leaf. An unknown leaf returns null,
     * so the diagnostic carries no suggestion.
     */
    private static String txFieldSuggestion(String leaf) {
        switch (leaf) {
            case "debtorName":            return ServiceText.t("diagnostics.suggestion.debtorName");
            case "debtorIban":            return ServiceText.t("diagnostics.suggestion.debtorIban");
            case "debtorBic":             return ServiceText.t("diagnostics.suggestion.debtorBic");
            case "amount":                return ServiceText.t("diagnostics.suggestion.amount");
            case "endToEndId":            return ServiceText.t("diagnostics.suggestion.endToEndReference");
            case "remittanceInformation": return ServiceText.t("diagnostics.suggestion.remittanceInformation");
            case "mandateId":             return ServiceText.t("diagnostics.suggestion.mandateReference");
            case "mandateSignatureDate":  return ServiceText.t("diagnostics.suggestion.mandateSignatureDate");
            case "sequenceType":          return ServiceText.t("diagnostics.suggestion.sequenceType");
            default:                      return null;
        }
    }

    /**
     * Unlike transaction fields, an unknown creditor leaf is not dropped; it falls back to the
     * general creditor-configuration label.
     */
    private static String creditorFieldLabel(String leaf) {
        switch (leaf) {
            case "name":       return ServiceText.t("diagnostics.field.creditorName");
            case "iban":       return ServiceText.t("diagnostics.field.creditorIban");
            case "bic":        return ServiceText.t("diagnostics.field.creditorBic");
            case "creditorId": return ServiceText.t("diagnostics.field.creditorIdentifier");
            case "initiatingPartyIdentifier": return ServiceText.t("diagnostics.field.initiatingPartyIdentifier");
            default:           return ServiceText.t("diagnostics.field.creditorConfiguration");
        }
    }

    public DirectDebitFileValidationDiagnostics() {
        // Sets the org.hibernate logger hierarchy to SEVERE, so messages below that level from it
        // are not logged when the validator is created.
        Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);
        this.validator = ServiceMessageInterpolator.newValidator();
    }

    /**
     * Runs the direct-debit analysis with the Community header convention.
     *
     * @param csvFile the direct-debit CSV to diagnose
     * @param collectionDate the expected collection date
     * @return the section content
     */
    public ValidationReportData analyze(String csvFile, LocalDate collectionDate) {
        // A null mapping selects the Community header convention in openReader.
        return analyze(csvFile, collectionDate, null);
    }

    /**
     * Runs the direct-debit analysis, optionally translating foreign columns.
     *
     * @param csvFile the direct-debit CSV to diagnose
     * @param collectionDate the expected collection date
     * @param mapping Pro header mapping used to open the CSV, or null for the
     *        Community header convention
     * @return a {@link ValidationReportData} (issues, metrics) for the report
     */
    public ValidationReportData analyze(String csvFile, LocalDate collectionDate, ImportMapping mapping) {
        // The date, creditor and row checks all append to this one list, so diagnostics appear in
        // the report in this call order.
        List<Diagnostic> diagnostics = new ArrayList<>();

        validateCollectionDate(collectionDate, diagnostics);
        validateCreditorConfiguration(diagnostics);
        // Always returns a totals object, even when the file could not be opened; its fields then
        // stay null.
        AmountTotals totals = validateCollections(csvFile, collectionDate, mapping, diagnostics);

        // transactionCount is null if the CSV never parsed, and formattedTotal is null unless
        // every row had a usable amount.
        return new ValidationReportData(diagnostics, totals.transactionCount, totals.formattedTotal);
    }

    private static void validateCollectionDate(LocalDate collectionDate, List<Diagnostic> diagnostics) {
        // A missing date is reported once, and the early return keeps isBefore from being called
        // on null.
        if (collectionDate == null) {
            diagnostics.add(Diagnostic.error(null,
                    ServiceText.t("diagnostics.field.collectionDate"),
                    ServiceText.t("diagnostics.collectionDateMissing"),
                    ServiceText.t("diagnostics.collectionDate.suggestion")));
            return;
        }
        // Only a strictly earlier date is an error, so today passes; with today as 2 March, a date
        // of 1 March is reported and 2 March is not.
        if (collectionDate.isBefore(LocalDate.now())) {
            diagnostics.add(Diagnostic.error(null,
                    ServiceText.t("diagnostics.field.collectionDate"),
                    ServiceText.t("diagnostics.collectionDatePast", collectionDate.toString()),
                    ServiceText.t("diagnostics.collectionDate.suggestion")));
        }
    }

    /**
     * Checks the creditor configuration and reports missing, invalid or
     * unreadable creditor information as global corrections.
     */
    private void validateCreditorConfiguration(List<Diagnostic> diagnostics) {
        // A FileNotFoundException or IllegalStateException while loading or checking the creditor
        // means "not configured"; any other exception means "unreadable". Either way the
        // diagnostic has no row.
        try {
            CreditorInformations creditor = new CreditorInformations();
            for (ConstraintViolation<CreditorInformations> v : validator.validate(creditor)) {
                // Only the last segment of the property path chooses the label, so nested paths
                // resolve by their final property name.
                String leaf = leafOf(v.getPropertyPath().toString());
                String field = creditorFieldLabel(leaf);
                diagnostics.add(Diagnostic.error(null, field, v.getMessage(), null));
            }
            // Character findings become errors with the one shared suggestion from
            // XmlCharacterValidation.
            for (XmlCharacterValidation.Finding f : XmlCharacterValidation.scan(creditor)) {
                diagnostics.add(Diagnostic.error(null, f.getFieldKey(),
                        f.message(), XmlCharacterValidation.suggestion()));
            }
        } catch (FileNotFoundException | IllegalStateException e) {
            // No usable creditor configuration. Reported at creditor/global scope,
            // never attached to a data-file row.
            diagnostics.add(Diagnostic.error(null,
                    ServiceText.t("diagnostics.field.creditorConfiguration"),
                    ServiceText.t("diagnostics.creditorNotConfigured"),
                    ServiceText.t("diagnostics.creditorNotConfigured.suggestion")));
        } catch (Exception e) {
            // Every failure other than the two above, including unexpected runtime errors from
            // validation, ends here.
            diagnostics.add(Diagnostic.error(null,
                    ServiceText.t("diagnostics.field.creditorConfiguration"),
                    ServiceText.t("diagnostics.creditorUnreadable"),
                    ServiceText.t("diagnostics.creditorUnreadable.suggestion")));
        }
    }

    private AmountTotals validateCollections(String csvFile, LocalDate collectionDate,
            ImportMapping mapping, List<Diagnostic> diagnostics) {
        AmountTotals totals = new AmountTotals();

        // try-with-resources closes the reader on every path, including the early return for an
        // empty file.
        try (Reader reader = openReader(csvFile, mapping)) {
            // withThrowExceptions(false) makes OpenCSV record failing lines and keep parsing, so
            // valid rows are still returned alongside the captured errors.
            CsvToBean<DirectDebitTransactionInformation> csvToBean =
                    new CsvToBeanBuilder<DirectDebitTransactionInformation>(reader)
                            .withType(DirectDebitTransactionInformation.class)
                            .withIgnoreLeadingWhiteSpace(true)
                            .withThrowExceptions(false)
                            .build();

            List<DirectDebitTransactionInformation> rows = csvToBean.parse();

            // Line numbers of rejected records, used below so that surviving beans are numbered
            // past them.
            Set<Long> failedLines = new HashSet<>();
            for (CsvException parseError : csvToBean.getCapturedExceptions()) {
                failedLines.add(parseError.getLineNumber());
                // A non-positive line number cannot point at a row, so that error is reported
                // globally with a null row.
                Integer line = parseError.getLineNumber() > 0 ? (int) parseError.getLineNumber() : null;
                diagnostics.add(Diagnostic.error(line, null,
                        ServiceText.t("diagnostics.lineUnreadable"),
                        ServiceText.t("diagnostics.lineUnreadable.directDebit.suggestion")));
            }

            totals.transactionCount = rows.size();
            // The empty-file warning appears only when nothing failed to parse. If every line
            // failed, the line errors already explain it, and the loop below simply runs zero
            // times.
            if (rows.isEmpty() && csvToBean.getCapturedExceptions().isEmpty()) {
                diagnostics.add(Diagnostic.warning(null, ServiceText.t("diagnostics.field.inputFile"),
                        ServiceText.t("diagnostics.noCollections"),
                        ServiceText.t("diagnostics.noCollections.suggestion")));
                return totals;
            }

            int rowNumber = 2;
            boolean amountsUsable = true;
            // A past collection date makes the mandate-signature comparison meaningless;
            // the collection-date diagnostic already reports the root cause.
            boolean collectionDateUsable = collectionDate != null
                    && !collectionDate.isBefore(LocalDate.now());
            BigDecimal runningTotal = BigDecimal.ZERO;
            // Maps each duplicate fingerprint to the row where it first appeared, so later copies
            // can point back to it.
            Map<String, Integer> firstRowByFingerprint = new HashMap<>();
            for (DirectDebitTransactionInformation collection : rows) {
                while (failedLines.contains((long) rowNumber)) {
                    rowNumber++;
                }
                Set<ConstraintViolation<DirectDebitTransactionInformation>> violations =
                        validator.validate(collection);
                for (ConstraintViolation<DirectDebitTransactionInformation> v : violations) {
                    String leaf = leafOf(v.getPropertyPath().toString());
                    // May be null for an unmapped leaf, giving a row-level error with no field.
                    String field = TX_FIELD_LABELS.get(leaf);
                    String suggestion = txFieldSuggestion(leaf);
                    diagnostics.add(Diagnostic.error(rowNumber, field, v.getMessage(), suggestion));
                }
                for (XmlCharacterValidation.Finding finding : XmlCharacterValidation.scan(collection)) {
                    diagnostics.add(Diagnostic.error(rowNumber, finding.getFieldKey(),
                            finding.message(), XmlCharacterValidation.suggestion()));
                }
                // Skipped for a null or past date, so each row is not flagged for a root cause
                // already reported once.
                if (collectionDateUsable) {
                    String mandateOrder = MandateCollectionDateRule.violation(
                            collectionDate, collection.getMandateSignatureDate());
                    if (mandateOrder != null) {
                        diagnostics.add(Diagnostic.error(rowNumber,
                                TX_FIELD_LABELS.get("mandateSignatureDate"),
                                mandateOrder, MandateCollectionDateRule.suggestion()));
                    }
                }
                // One unusable amount turns off the total for the whole file, but the row still
                // counts in transactionCount.
                BigDecimal parsed = parseAmount(collection);
                if (parsed == null) {
                    amountsUsable = false;
                } else {
                    runningTotal = runningTotal.add(parsed);
                }
                // Receives the parsed amount, so a row with an unusable amount never joins
                // duplicate detection.
                addDuplicateWarning(collection, parsed, rowNumber, firstRowByFingerprint, diagnostics);
                addCharacterSetWarnings(collection, rowNumber, diagnostics);
                rowNumber++;
            }

            // Locale.US forces a dot separator, and %.2f rounds a BigDecimal half-up: 10.5 plus
            // 3.255 gives 13.755, formatted as "13.76".
            if (amountsUsable && !rows.isEmpty()) {
                totals.formattedTotal = String.format(Locale.US, "%.2f", runningTotal);
            }
        } catch (FileNotFoundException e) {
            diagnostics.add(Diagnostic.error(null,
                    ServiceText.t("diagnostics.field.inputFile"),
                    ServiceText.t("diagnostics.inputFileNotFound", fileName(csvFile)),
                    ServiceText.t("diagnostics.inputFileNotFound.suggestion")));
        } catch (IllegalArgumentException e) {
            diagnostics.add(Diagnostic.error(null,
                    ServiceText.t("diagnostics.field.columnMapping"), e.getMessage(),
                    ServiceText.t("diagnostics.columnMapping.suggestion")));
        } catch (Exception e) {
            diagnostics.add(Diagnostic.error(null,
                    ServiceText.t("diagnostics.field.inputFile"),
                    ServiceText.t("diagnostics.inputFileUnreadable"),
                    ServiceText.t("diagnostics.inputFileUnreadable.suggestion")));
        }
        return totals;
    }

    /**
     * Without a mapping the file is read under the Community header convention; with one,
     * HeaderMappingReader opens it using the given ImportMapping.
     */
    private static Reader openReader(String csvFile, ImportMapping mapping) throws IOException {
        if (mapping == null) {
            return CsvSourceReader.open(new File(csvFile));
        }
        return HeaderMappingReader.open(Paths.get(csvFile), mapping);
    }

    /**
     * Turns a comma into a dot, so "12,50" becomes 12.50. Zero, negative, null or malformed
     * amounts give null; for example "1.234,56" becomes "1.234.56", which fails to parse.
     */
    private static BigDecimal parseAmount(DirectDebitTransactionInformation collection) {
        try {
            String raw = collection.getAmount();
            if (raw == null) {
                return null;
            }
            BigDecimal value = new BigDecimal(raw.trim().replace(',', '.'));
            return value.signum() > 0 ? value : null;
        } catch (Exception e) {
            // Malformed amount: treated as unusable.
            return null;
        }
    }

    /**
     * The first row with a given fingerprint is only recorded; each later match gets a warning,
     * not an error, that names the first row, and is always attached to the mandate_id column.
     */
    private static void addDuplicateWarning(DirectDebitTransactionInformation collection,
            BigDecimal amount, int rowNumber, Map<String, Integer> firstRowByFingerprint,
            List<Diagnostic> diagnostics) {
        String fingerprint = duplicateFingerprint(collection, amount);
        if (fingerprint == null) {
            return;
        }
        Integer firstRow = firstRowByFingerprint.get(fingerprint);
        if (firstRow == null) {
            firstRowByFingerprint.put(fingerprint, rowNumber);
            return;
        }
        diagnostics.add(Diagnostic.warning(rowNumber, "mandate_id",
                ServiceText.t("diagnostics.duplicate.directDebit", String.valueOf(firstRow)),
                ServiceText.t("diagnostics.duplicate.directDebit.suggestion")));
    }

    /**
     * Returns null, meaning the row is not checked, when the amount is unusable or the IBAN or
     * mandate is blank. stripTrailingZeros makes 10 and 10.00 match, and the IBAN is normalized by
     * SepaFieldNormalizer before joining. Example: IBAN X, amount 10.00, mandate M1, FRST, no
     * meaningful end-to-end reference gives "X|10|M1|FRST|".
     */
    private static String duplicateFingerprint(DirectDebitTransactionInformation collection, BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        String iban = collection.getDebtorIban();
        String mandate = collection.getMandateId();
        if (iban == null || iban.trim().isEmpty() || mandate == null || mandate.trim().isEmpty()) {
            return null;
        }
        String endToEnd = collection.getEndToEndId();
        // A reference that InteroperabilityWarnings does not treat as meaningful adds an empty
        // part, so two rows that differ only in such references still match.
        String endToEndPart = InteroperabilityWarnings.isMeaningfulReference(endToEnd) ? endToEnd.trim() : "";
        String sequence = collection.getSequenceType() == null ? "" : collection.getSequenceType().trim();
        return SepaFieldNormalizer.iban(iban) + "|" + amount.stripTrailingZeros().toPlainString()
                + "|" + mandate.trim() + "|" + sequence + "|" + endToEndPart;
    }

    /**
     * The two references use the identifier character rules and the name and remittance text use
     * the text rules; findings are added as row-level diagnostics.
     */
    private static void addCharacterSetWarnings(DirectDebitTransactionInformation collection,
            int rowNumber, List<Diagnostic> diagnostics) {
        InteroperabilityWarnings.identifier(diagnostics, rowNumber, "end_to_end_id",
                ServiceText.t("fieldName.endToEndReference"), collection.getEndToEndId());
        InteroperabilityWarnings.identifier(diagnostics, rowNumber, "mandate_id",
                ServiceText.t("fieldName.mandateReference"), collection.getMandateId());
        InteroperabilityWarnings.text(diagnostics, rowNumber, "name",
                ServiceText.t("fieldName.debtorName"), collection.getDebtorName());
        InteroperabilityWarnings.text(diagnostics, rowNumber, "information",
                ServiceText.t("fieldName.remittanceInformation"), collection.getRemittanceInformation());
    }

    /**
     * Example: "creditor.iban" gives "iban" and "amount" stays "amount"; null or empty gives "",
     * which matches no label or suggestion.
     */
    private static String leafOf(String propertyPath) {
        if (propertyPath == null || propertyPath.isEmpty()) {
            return "";
        }
        int dot = propertyPath.lastIndexOf('.');
        return dot < 0 ? propertyPath : propertyPath.substring(dot + 1);
    }

    /**
     * Shows only the file name in the not-found message; if the path cannot be parsed or has no
     * name part, the raw path is used.
     */
    private static String fileName(String path) {
        try {
            return Paths.get(path).getFileName().toString();
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * Mutable holder filled by validateCollections; both fields stay null until parsing succeeds
     * and every amount is usable.
     */
    private static final class AmountTotals {
        Integer transactionCount;
        String formattedTotal;
    }

}
