/*
 * Classifies each row of a parsed table against the workspace's mandates and customers for one
 * creditor profile, and against the current collection lines, and returns an AmountImportPlan
 * without changing anything. plan works in stages that each set a row's kind at most once. readRow
 * parses the amount and remittance and resolves the row to a single mandate, by mandate reference
 * or else by customer reference. Rows matched to the same mandate are then marked as duplicates.
 * Only rows still without a kind are compared with their line. A kind set by an earlier stage is
 * never revisited by a later one, except that duplicate marking overrides it.
 */
package com.brirelio.pro.collections.imports;

import com.brirelio.pro.collections.Amounts;
import com.brirelio.pro.collections.MandateRules;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classifies the lines of an amounts file against the mandates and the current
 * collection, without changing anything.
 *
 * <p>Rows naming the same mandate are all marked as duplicates, since only one
 * amount can be written to a line.
 */
public final class AmountImportPlanner {

    /**
     * Used only to check a row's remittance with the same rules as a mandate's.
     */
    private final MandateRules rules;

    public AmountImportPlanner(MandateRules rules) {
        this.rules = rules;
    }

    /**
     * @param lines the collection as it stands now: the only thing an update can
     *              touch
     */
    public AmountImportPlan plan(CollectionsWorkspace workspace, String creditorProfileId,
                                 List<AmountImportLine> lines, CustomerImportTable table,
                                 AmountImportMapping mapping) {
        // Resolve the mapped columns to indexes once for all rows.
        Map<AmountImportField, Integer> columns = new HashMap<>();
        // Unmapped fields get no index, so cell returns an empty string for them, as if every cell
        // of that column were blank.
        for (AmountImportField field : AmountImportField.values()) {
            if (mapping.isMapped(field)) {
                columns.put(field, table.columnOf(mapping.column(field)));
            }
        }

        // If two lines share a mandate id, the later one is the one a row is compared with.
        Map<String, AmountImportLine> linesByMandate = new HashMap<>();
        for (AmountImportLine line : lines) {
            linesByMandate.put(line.getMandateId(), line);
        }

        List<AmountImportRow> rows = new ArrayList<>();
        // Only rows matched to a mandate are grouped, in first-seen order; unresolved rows can
        // never be duplicates. The key set also decides which lines count as mentioned.
        Map<String, List<AmountImportRow>> byMandate = new LinkedHashMap<>();
        for (CustomerImportTable.Row source : table.getRows()) {
            AmountImportRow row = readRow(workspace, creditorProfileId, columns, source);
            rows.add(row);
            if (row.mandateId != null) {
                List<AmountImportRow> group = byMandate.get(row.mandateId);
                if (group == null) {
                    group = new ArrayList<>();
                    byMandate.put(row.mandateId, group);
                }
                group.add(row);
            }
        }

        // Duplicates are decided before anything is compared, and none of them
        // can become an update.
        for (List<AmountImportRow> group : byMandate.values()) {
            // Example: rows 3 and 7 both match mandate M, so both become DUPLICATE with a note
            // naming rows 3 and 7. This overrides an INVALID kind set in readRow for a matched row
            // with a bad amount.
            if (group.size() > 1) {
                for (AmountImportRow row : group) {
                    row.setKind(AmountImportRow.Kind.DUPLICATE);
                    row.notes.add(ServiceText.t("collections.amountImport.duplicateRows",
                            rowNumbers(group)));
                }
            }
        }

        for (AmountImportRow row : rows) {
            // A row still without a kind went through match with no issues, so it has a mandate id
            // and a parsed amount.
            if (row.getKind() == null) {
                classify(row, linesByMandate.get(row.mandateId));
            }
        }

        // Included lines the file does not mention are counted, not touched.
        Set<String> mentioned = new HashSet<>(byMandate.keySet());
        // Rows that are duplicates, or invalid but matched, still count as mentioning their
        // mandate, so their lines are not counted as missing.
        int missing = 0;
        for (AmountImportLine line : lines) {
            if (line.isIncluded() && !mentioned.contains(line.getMandateId())) {
                missing++;
            }
        }
        // The lines passed in become the plan's basis, checked again when the plan is applied.
        return new AmountImportPlan(rows, lines, missing);
    }

    private AmountImportRow readRow(CollectionsWorkspace workspace, String creditorProfileId,
                                    Map<AmountImportField, Integer> columns,
                                    CustomerImportTable.Row source) {
        AmountImportRow row = new AmountImportRow(source.getNumber());

        String mandateReference = cell(columns, source, AmountImportField.MANDATE_REFERENCE);
        String customerReference = cell(columns, source, AmountImportField.CUSTOMER_REFERENCE);
        // The identifier shown for the row is the mandate reference when both are given.
        row.identifier = !mandateReference.isEmpty() ? mandateReference : customerReference;

        String amount = cell(columns, source, AmountImportField.AMOUNT);
        // An amount problem is only recorded, so the row still goes through identity resolution
        // and its mandate can still be reported.
        if (amount.isEmpty()) {
            row.issues.add(new CollectionIssue(null, AmountImportField.AMOUNT.name(),
                    ServiceText.t("collections.amountImport.amountMissing")));
        } else {
            try {
                row.amount = Amounts.canonical(amount);
            } catch (IllegalArgumentException e) {
                row.issues.add(new CollectionIssue(null, AmountImportField.AMOUNT.name(),
                        e.getMessage()));
            }
        }
        // The remittance is checked with the same rules as a mandate's remittance.
        String remittance = cell(columns, source, AmountImportField.REMITTANCE);
        if (!remittance.isEmpty()) {
            row.remittance = remittance;
            row.issues.addAll(rules.remittanceIssues(remittance,
                    AmountImportField.REMITTANCE.name()));
        }

        // With no reference at all, the row is INVALID at once; any amount or remittance issues
        // recorded above stay with it.
        if (mandateReference.isEmpty() && customerReference.isEmpty()) {
            row.setKind(AmountImportRow.Kind.INVALID);
            row.issues.add(new CollectionIssue(null, AmountImportMapping.IDENTIFIER_FIELD,
                    ServiceText.t("collections.amountImport.identifierMissing")));
            return row;
        }

        // A mandate reference takes precedence; the customer reference then only cross-checks the
        // mandate's customer.
        if (!mandateReference.isEmpty()) {
            resolveByMandate(workspace, creditorProfileId, row, mandateReference,
                    customerReference);
        } else {
            resolveByCustomer(workspace, creditorProfileId, row, customerReference);
        }

        // A kind set while resolving the identity is kept; otherwise any issue
        // makes the row invalid.
        if (row.getKind() == null && !row.issues.isEmpty()) {
            row.setKind(AmountImportRow.Kind.INVALID);
        }
        return row;
    }

    private static void resolveByMandate(CollectionsWorkspace workspace,
                                         String creditorProfileId, AmountImportRow row,
                                         String reference, String customerReference) {
        List<Mandate> matches = new ArrayList<>();
        for (Mandate mandate : workspace.mandates()) {
            // References are compared ignoring case within the creditor profile, so references
            // that differ only in case make the row AMBIGUOUS.
            if (mandate.getCreditorProfileId().equals(creditorProfileId)
                    && mandate.getReference().equalsIgnoreCase(reference)) {
                matches.add(mandate);
            }
        }
        if (matches.isEmpty()) {
            block(row, AmountImportRow.Kind.UNKNOWN,
                    ServiceText.t("collections.amountImport.unknownMandate", reference));
            return;
        }
        if (matches.size() > 1) {
            block(row, AmountImportRow.Kind.AMBIGUOUS,
                    ServiceText.t("collections.amountImport.ambiguousMandate", reference));
            return;
        }
        Mandate mandate = matches.get(0);
        // The customer may be null; the check below and match both handle that.
        Customer customer = workspace.findCustomer(mandate.getCustomerId());

        // When the customer is named, it must be the mandate's customer.
        if (!customerReference.isEmpty()
                && (customer == null || !customerReference.equalsIgnoreCase(customer.getExternalId()))) {
            // The mismatch message quotes the mandate's customer reference when there is one;
            // otherwise a message without it is used. Either way the row is AMBIGUOUS, not
            // UNKNOWN.
            String message = customer != null && customer.getExternalId() != null
                    ? ServiceText.t("collections.amountImport.mandateCustomerMismatch",
                    mandate.getReference(), customer.getExternalId(), customerReference)
                    : ServiceText.t("collections.amountImport.mandateCustomerNoReference",
                    mandate.getReference(), customerReference);
            block(row, AmountImportRow.Kind.AMBIGUOUS, message);
            return;
        }
        match(row, mandate, customer);
    }

    private static void resolveByCustomer(CollectionsWorkspace workspace,
                                          String creditorProfileId, AmountImportRow row,
                                          String reference) {
        List<Customer> customers = new ArrayList<>();
        for (Customer customer : workspace.customers()) {
            if (customer.getCreditorProfileId().equals(creditorProfileId)
                    && reference.equalsIgnoreCase(customer.getExternalId())) {
                customers.add(customer);
            }
        }
        if (customers.isEmpty()) {
            block(row, AmountImportRow.Kind.UNKNOWN,
                    ServiceText.t("collections.amountImport.unknownCustomer", reference));
            return;
        }
        if (customers.size() > 1) {
            block(row, AmountImportRow.Kind.AMBIGUOUS,
                    ServiceText.t("collections.amountImport.ambiguousCustomer", reference));
            return;
        }
        Customer customer = customers.get(0);
        // Only that customer's mandates under the same creditor profile are counted, and exactly
        // one must exist.
        List<Mandate> mandates = new ArrayList<>();
        for (Mandate mandate : workspace.mandates()) {
            if (mandate.getCustomerId().equals(customer.getId())
                    && mandate.getCreditorProfileId().equals(creditorProfileId)) {
                mandates.add(mandate);
            }
        }
        if (mandates.isEmpty()) {
            block(row, AmountImportRow.Kind.UNKNOWN,
                    ServiceText.t("collections.amountImport.customerWithoutMandate", customer.getName()));
            return;
        }
        if (mandates.size() > 1) {
            // The customer's name is kept so the row still shows whose mandates are in question;
            // other blocked rows get no name.
            row.customerName = customer.getName();
            block(row, AmountImportRow.Kind.AMBIGUOUS,
                    ServiceText.count("collections.amountImport.customerWithMandates", mandates.size(),
                            customer.getName()));
            return;
        }
        match(row, mandates.get(0), customer);
    }

    /**
     * Setting the mandate id is what makes the row eligible for duplicate grouping and
     * classification. A null customer leaves the name null.
     */
    private static void match(AmountImportRow row, Mandate mandate, Customer customer) {
        row.mandateId = mandate.getId();
        row.customerName = customer == null ? null : customer.getName();
        row.notes.add(ServiceText.t("collections.amountImport.note.mandate", mandate.getReference()));
    }

    /**
     * Compares a matched row with its collection line: an update when the amount or
     * a given remittance differs, unchanged otherwise. Rows whose mandate has no
     * included line are reported as not in the collection.
     */
    private static void classify(AmountImportRow row, AmountImportLine line) {
        // Both a mandate without a line and an excluded line give NOT_IN_COLLECTION, with
        // different notes; excluded lines are never updated.
        if (line == null || !line.isIncluded()) {
            row.setKind(AmountImportRow.Kind.NOT_IN_COLLECTION);
            row.notes.add(line == null
                    ? ServiceText.t("collections.amountImport.notInCollection")
                    : ServiceText.t("collections.amountImport.excluded"));
            return;
        }
        // Both sides are canonical, so a difference in formatting alone is not a change. A stored
        // value that does not parse shows as trimmed text and differs from the canonical file
        // amount, so the row becomes an update.
        change(row, AmountImportField.AMOUNT, AmountImportField.AMOUNT.getLabel(),
                display(line.getAmount()), row.amount);
        // Without a remittance in the file, the stored one is kept and not compared. A blank
        // stored remittance is compared as null.
        if (row.remittance != null) {
            change(row, AmountImportField.REMITTANCE,
                    ServiceText.t("imports.change.remittance"),
                    trim(line.getRemittance()), row.remittance);
        }
        // Any single change, to the amount or the remittance, makes the row an update.
        row.setKind(row.changes.isEmpty()
                ? AmountImportRow.Kind.UNCHANGED : AmountImportRow.Kind.UPDATE);
    }

    private static void change(AmountImportRow row, AmountImportField field, String label,
                               String before, String after) {
        // Two nulls count as the same, so a blank stored value and an absent value produce no
        // change.
        if (!same(before, after)) {
            row.changes.add(new FieldChange(field, label, before, after));
        }
    }

    /**
     * The stored amount in canonical form, so it compares with the file's amount.
     *
     * <p>A stored value that is not an amount at all is shown trimmed as it is.
     */
    private static String display(String amount) {
        try {
            return Amounts.canonical(amount);
        } catch (IllegalArgumentException e) {
            return trim(amount);
        }
    }

    /**
     * The mandate id stays unset, so a blocked row is never grouped as a duplicate or compared
     * with a line.
     */
    private static void block(AmountImportRow row, AmountImportRow.Kind kind, String message) {
        row.setKind(kind);
        row.notes.add(message);
    }

    private static String cell(Map<AmountImportField, Integer> columns,
                               CustomerImportTable.Row row, AmountImportField field) {
        Integer column = columns.get(field);
        // An unmapped field reads as an empty string, never null, so callers only test isEmpty.
        return column == null ? "" : CustomerImportTable.cell(row, column);
    }

    /**
     * Example: rows 3, 7 and 9 give a head of "3, 7" and a last of "9", joined through the
     * imports.rowList text. A single row gives just its number. plan only calls this with groups
     * of two or more.
     */
    private static String rowNumbers(List<AmountImportRow> rows) {
        StringBuilder head = new StringBuilder();
        for (int i = 0; i < rows.size() - 1; i++) {
            if (i > 0) {
                head.append(", ");
            }
            head.append(rows.get(i).getRowNumber());
        }
        String last = String.valueOf(rows.get(rows.size() - 1).getRowNumber());
        return head.length() == 0
                ? last : ServiceText.t("imports.rowList", head.toString(), last);
    }

    /** A missing cell and a cell holding spaces do not produce two different changes. */
    private static String trim(String value) {
        // Null and whitespace-only values both become null, and other values are trimmed.
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
