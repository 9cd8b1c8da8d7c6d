/*
 * Builds a plan for a clients file from a column mapping and a parsed table, in passes run in a
 * fixed order. First it checks the mapping, then reads and validates each row, then blocks rows
 * that repeat a mandate reference. Next it decides which existing or new customer each remaining
 * row belongs to, and last it classifies the rows still open as new, update or unchanged, with a
 * list of field changes. Each pass skips rows whose kind is already set and never overwrites a
 * kind, so the first pass that blocks a row decides its kind and message. Context holds the
 * workspace, profile and resolved column indexes that every pass shares.
 */
package com.brirelio.pro.collections.imports;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.MandateRules;
import com.brirelio.pro.collections.NewCustomerMandate;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.service.i18n.ServiceText;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plans the application of a clients file: every blocking row and every change
 * is computed here.
 */
public final class CustomerImportPlanner {
    /**
     * Second format tried for signature dates, after ISO fails; the pattern uses uuuu rather than
     * yyyy because STRICT resolution with a year-of-era and no era field rejects every date.
     */
    private static final DateTimeFormatter DAY_MONTH_YEAR =
            DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    /**
     * Shared validation that turns a row's raw input into normalised values and reports field
     * issues.
     */
    private final MandateRules rules;

    public CustomerImportPlanner(MandateRules rules) {
        this.rules = rules;
    }

    public CustomerImportPlan plan(CollectionsWorkspace workspace, String creditorProfileId,
                                   CustomerImportTable table, CustomerImportMapping mapping) {
        // Mapping problems checked against the headers abort the whole plan with one exception
        // before any row is read; problems found in individual rows are instead recorded on those
        // rows.
        List<CollectionIssue> problems = mapping.problems(table.getHeaders());
        if (!problems.isEmpty()) {
            throw new IllegalArgumentException(join(problems));
        }
        Context context = new Context(workspace, creditorProfileId, table, mapping);
        List<CustomerImportRow> rows = new ArrayList<>();
        for (CustomerImportTable.Row source : table.getRows()) {
            rows.add(readAndValidate(context, source));
        }
        // Duplicates are marked before customer resolution, so the repeated rows never join a
        // customer group or take part in its consistency checks.
        markDuplicateReferences(rows);
        resolveCustomers(context, rows);
        // Only rows that no earlier pass blocked reach classification.
        for (CustomerImportRow row : rows) {
            if (row.getKind() == null) {
                classify(context, row);
            }
        }
        // The plan keeps every row in file order, blocked ones included.
        return new CustomerImportPlan(creditorProfileId, rows);
    }

    /**
     * Reads one row and validates it through the shared mandate rules.
     */
    private CustomerImportRow readAndValidate(Context context, CustomerImportTable.Row source) {
        CustomerImportRow row = new CustomerImportRow(source.getNumber());
        String reference = context.cell(source, CustomerImportField.MANDATE_REFERENCE);
        // A non-empty reference matching a mandate of this profile, compared case-insensitively,
        // turns the row into an edit of that mandate, and that mandate's recorded values act as
        // fallbacks below.
        Mandate matched = context.mandateByReference(reference);
        Customer customer = matched == null ? null : context.workspace.findCustomer(matched.getCustomerId());

        List<CollectionIssue> parseIssues = new ArrayList<>();
        NewCustomerMandate input = new NewCustomerMandate();
        input.creditorProfileId = context.creditorProfileId;
        // Name, reference and IBAN have no fallback: an unmapped column yields an empty string,
        // even for a matched mandate.
        input.customerName = context.cell(source, CustomerImportField.CUSTOMER_NAME);
        input.mandateReference = reference;
        input.debtorIban = context.cell(source, CustomerImportField.DEBTOR_IBAN);
        String externalId = context.cell(source, CustomerImportField.EXTERNAL_ID);
        // A blank client reference keeps the recorded one; an unmapped optional
        // column keeps the value already recorded on the mandate.
        input.externalId = externalId.isEmpty() ? (customer == null ? null : customer.getExternalId()) : externalId;
        input.debtorBic = context.optional(source, CustomerImportField.DEBTOR_BIC,
                matched == null ? null : matched.getDebtorBic());
        input.defaultAmount = context.optional(source, CustomerImportField.DEFAULT_AMOUNT,
                matched == null ? null : matched.getDefaultAmount());
        input.defaultRemittance = context.optional(source, CustomerImportField.DEFAULT_REMITTANCE,
                matched == null ? null : matched.getDefaultRemittance());
        // A blank date gives null with no parser issue, even for a matched mandate; any complaint
        // about the missing date is left to the rules.
        input.signatureDate = parseDate(context.cell(source, CustomerImportField.SIGNATURE_DATE), parseIssues);
        // A blank scheme keeps the mandate's scheme, or the mapping default for a new mandate; an
        // unknown name records an issue and leaves the scheme null.
        input.scheme = parseScheme(context.cell(source, CustomerImportField.SCHEME),
                matched == null ? context.mapping.getDefaultScheme() : matched.getScheme(), parseIssues);
        // A blank status keeps the mandate's status, or ACTIVE for a new mandate; an unknown name
        // records an issue but still keeps that fallback.
        row.status = parseStatus(context.cell(source, CustomerImportField.STATUS),
                matched == null ? MandateStatus.ACTIVE : matched.getStatus(), parseIssues);

        List<CollectionIssue> issues = new ArrayList<>();
        // row.values holds the normalised values that every later pass reads; the matched
        // mandate's id is passed on, or null for a new one.
        row.values = rules.validate(input, context.workspace, context.creditorProfileId,
                matched == null ? null : matched.getId(), issues);
        if (matched != null) {
            // For an existing mandate, the new reference and scheme are also checked against that
            // mandate and its recorded usage, and any findings go into the same issue list.
            MandateRules.checkExportedIdentity(matched, row.values.getReference(), input.scheme,
                    MandateRules.usageOf(context.workspace, matched.getId()), issues);
        }
        for (CollectionIssue parseIssue : parseIssues) {
            // A field already reported by the parser keeps only the parser's issue.
            issues.removeIf(issue -> parseIssue.getField().equals(issue.getField()));
        }

        // Parser issues come before rules issues in the row's list.
        row.issues.addAll(parseIssues);
        row.issues.addAll(issues);
        row.customerName = row.values.getName();
        row.reference = row.values.getReference();
        row.iban = row.values.getIban();
        row.scheme = input.scheme;
        row.matchedMandateId = matched == null ? null : matched.getId();
        row.customerId = customer == null ? null : customer.getId();
        // Any issue makes the row INVALID, which removes it from every later pass.
        if (!row.issues.isEmpty()) {
            row.setKind(CustomerImportRow.Kind.INVALID);
        }
        return row;
    }

    /**
     * ISO-8601 is tried first, then day/month/year; 2023-03-05 and 05/03/2023 both give 5 March
     * 2023, while a value matching neither adds a signatureDate issue and returns null.
     */
    private static LocalDate parseDate(String value, List<CollectionIssue> issues) {
        if (value.isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(value);
        } catch (DateTimeParseException iso) {
            try {
                // Strict resolution: 31/02/2023 is refused rather than shifted.
                return LocalDate.parse(value, DAY_MONTH_YEAR);
            } catch (DateTimeParseException dayMonthYear) {
                issues.add(new CollectionIssue(null, "signatureDate",
                        ServiceText.t("collections.customerImport.invalidSignatureDate", value)));
                return null;
            }
        }
    }

    private static DirectDebitScheme parseScheme(String value, DirectDebitScheme fallback,
                                                 List<CollectionIssue> issues) {
        if (value.isEmpty()) {
            return fallback;
        }
        // Matches constant names case-insensitively, so "core" selects CORE.
        for (DirectDebitScheme scheme : DirectDebitScheme.values()) {
            if (scheme.name().equalsIgnoreCase(value)) {
                return scheme;
            }
        }
        issues.add(new CollectionIssue(null, "scheme",
                ServiceText.t("collections.customerImport.invalidScheme", value)));
        return null;
    }

    private static MandateStatus parseStatus(String value, MandateStatus fallback, List<CollectionIssue> issues) {
        if (value.isEmpty()) {
            return fallback;
        }
        for (MandateStatus status : MandateStatus.values()) {
            if (status.name().equalsIgnoreCase(value)) {
                return status;
            }
        }
        // Unlike the scheme, an unknown status keeps the fallback, so row.status is only null when
        // the fallback is null.
        issues.add(new CollectionIssue(null, CustomerImportField.STATUS.getInputField(),
                ServiceText.t("collections.customerImport.invalidStatus", value)));
        return fallback;
    }

    /**
     * Two rows of the same file naming the same reference designate the same
     * mandate: every still unclassified row of such a group is blocked.
     */
    private static void markDuplicateReferences(List<CustomerImportRow> rows) {
        // Keys are trimmed and upper-cased, so " m-1" and "M-1" fall into one group; the linked
        // map keeps file order for the row lists.
        Map<String, List<CustomerImportRow>> byReference = new LinkedHashMap<>();
        for (CustomerImportRow row : rows) {
            if (row.reference != null) {
                group(byReference, upper(row.reference), row);
            }
        }
        for (List<CustomerImportRow> group : byReference.values()) {
            if (group.size() < 2) {
                continue;
            }
            // Rows already INVALID still count toward the group and appear in the listed row
            // numbers, but they keep their INVALID kind. For example, rows 3 and 7 both naming M-1
            // become DUPLICATE, and the message lists both numbers.
            for (CustomerImportRow row : group) {
                if (row.getKind() == null) {
                    block(row, CustomerImportRow.Kind.DUPLICATE,
                            ServiceText.t("collections.customerImport.duplicateReference", row.reference,
                                    rowNumbers(group)));
                }
            }
        }
    }

    private static void resolveCustomers(Context context, List<CustomerImportRow> rows) {
        // Groups open rows by the customer they act on, using keys "existing:<id>",
        // "reference:<upper-cased client reference>" or "row:<number>". Rows sharing a key must
        // later agree with one another.
        Map<String, List<CustomerImportRow>> byCustomer = new LinkedHashMap<>();
        for (CustomerImportRow row : rows) {
            if (row.getKind() != null) {
                continue;
            }
            String externalId = row.values.getExternalId();
            if (row.matchedMandateId != null) {
                // A known mandate reference designates its customer: a
                // conflicting client reference blocks the row.
                Customer current = context.workspace.findCustomer(row.customerId);
                // When either the customer's recorded client reference or the row's is absent,
                // there is no conflict, and the row follows its mandate.
                String currentId = current == null ? null : current.getExternalId();
                if (currentId != null && externalId != null && !currentId.equalsIgnoreCase(externalId)) {
                    block(row, CustomerImportRow.Kind.AMBIGUOUS,
                            ServiceText.t("collections.customerImport.mandateOtherCustomer", row.reference,
                                    current.getName(), currentId, externalId));
                    continue;
                }
                group(byCustomer, "existing:" + row.customerId, row);
                continue;
            }
            if (externalId != null) {
                // A client reference held by exactly one customer of the
                // profile identifies that customer.
                List<Customer> owners = context.customersWithExternalId(externalId, null);
                if (owners.size() > 1) {
                    block(row, CustomerImportRow.Kind.AMBIGUOUS,
                            ServiceText.t("collections.customerImport.referenceUsedBySeveral", externalId));
                    continue;
                }
                if (owners.size() == 1) {
                    Customer owner = owners.get(0);
                    // The name check ignores case, so a row carrying a known client reference
                    // under another holder name is blocked rather than attached.
                    if (!owner.getName().equalsIgnoreCase(row.values.getName())) {
                        block(row, CustomerImportRow.Kind.AMBIGUOUS,
                                ServiceText.t("collections.customerImport.referenceOtherName", externalId,
                                        owner.getName(), row.values.getName()));
                        continue;
                    }
                    row.customerId = owner.getId();
                    row.notes.add(ServiceText.t("collections.customerImport.addsToExisting", owner.getName()));
                    group(byCustomer, "existing:" + owner.getId(), row);
                    continue;
                }
                // Two rows of the same file carrying the same new reference
                // designate the same customer.
                row.newCustomerKey = "reference:" + upper(externalId);
                group(byCustomer, row.newCustomerKey, row);
                continue;
            }
            // Without a client reference each row stands for a new customer;
            // a matching existing name is only noted.
            row.newCustomerKey = "row:" + row.getRowNumber();
            group(byCustomer, row.newCustomerKey, row);
            if (context.hasCustomerNamed(row.values.getName())) {
                row.notes.add(ServiceText.t("collections.customerImport.nameExists", row.values.getName()));
            }
        }
        // Consistency is checked first; the uniqueness check then skips any group whose first row
        // this step blocked.
        for (List<CustomerImportRow> group : byCustomer.values()) {
            checkConsistentCustomer(context, group);
        }
        checkUniqueExternalIds(context, byCustomer);
    }

    /**
     * Two rows that mean to act on one holder agree on their name and on their
     * client reference.
     */
    private static void checkConsistentCustomer(Context context, List<CustomerImportRow> group) {
        // Every row is compared with the first, and the first compared with itself always passes.
        // On the first mismatch every open member of the group is blocked. Names are compared
        // exactly and client references after trimming and upper-casing, so two new rows with
        // reference C1 and the names "Dupont" and "DUPONT" both become AMBIGUOUS.
        CustomerImportRow first = group.get(0);
        for (CustomerImportRow row : group) {
            if (same(customerName(context, first), customerName(context, row))
                    && same(upper(first.values.getExternalId()), upper(row.values.getExternalId()))) {
                continue;
            }
            for (CustomerImportRow member : group) {
                if (member.getKind() == null) {
                    block(member, CustomerImportRow.Kind.AMBIGUOUS,
                            ServiceText.t("collections.customerImport.inconsistentRows", rowNumbers(group)));
                }
            }
            return;
        }
    }

    private static String customerName(Context context, CustomerImportRow row) {
        // A row attached to an existing customer through its client reference compares by that
        // customer's recorded name, so a difference in case already accepted during resolution
        // does not split the group. Rows that edit a mandate compare by the name in the file.
        if (row.matchedMandateId == null && row.customerId != null) {
            return context.workspace.findCustomer(row.customerId).getName();
        }
        return row.values.getName();
    }

    /**
     * A client reference newly given to a group must be held by no other
     * customer and by no other group of the file; this is only known once
     * every group has been resolved.
     */
    private static void checkUniqueExternalIds(Context context, Map<String, List<CustomerImportRow>> byCustomer) {
        // The first row speaks for its group, since only the first row's kind and client reference
        // are read. A client reference equal to the customer's current one is no change and is
        // skipped.
        Map<String, List<List<CustomerImportRow>>> groupsByReference = new LinkedHashMap<>();
        for (List<CustomerImportRow> group : byCustomer.values()) {
            CustomerImportRow first = group.get(0);
            String externalId = first.values.getExternalId();
            if (first.getKind() != null || externalId == null) {
                continue;
            }
            Customer current = first.customerId == null ? null
                    : context.workspace.findCustomer(first.customerId);
            if (current != null && externalId.equalsIgnoreCase(current.getExternalId())) {
                continue;
            }
            // A group is registered as a claimant before the taken check, so a group blocked here
            // still blocks any other group claiming the same reference.
            groupsByReference.computeIfAbsent(upper(externalId), key -> new ArrayList<>()).add(group);
            List<Customer> others = context.customersWithExternalId(externalId, first.customerId);
            if (!others.isEmpty()) {
                blockAll(group, ServiceText.t("collections.customerImport.referenceTaken", externalId,
                        others.get(0).getName()));
            }
        }
        // Example: an "existing:A" group giving customer A the new reference X and a "reference:X"
        // group of new rows both claim X, so both groups are blocked.
        for (List<List<CustomerImportRow>> sharing : groupsByReference.values()) {
            if (sharing.size() > 1) {
                for (List<CustomerImportRow> group : sharing) {
                    blockAll(group, ServiceText.t("collections.customerImport.referenceRepeated",
                            group.get(0).values.getExternalId()));
                }
            }
        }
    }

    /**
     * Only rows still open are touched, so an earlier block and its message are kept.
     */
    private static void blockAll(List<CustomerImportRow> group, String message) {
        for (CustomerImportRow row : group) {
            if (row.getKind() == null) {
                block(row, CustomerImportRow.Kind.AMBIGUOUS, message);
            }
        }
    }

    private static void classify(Context context, CustomerImportRow row) {
        // A row with no matched mandate creates one; nothing is compared.
        if (row.matchedMandateId == null) {
            row.setKind(CustomerImportRow.Kind.NEW);
            return;
        }
        Mandate current = context.workspace.findMandate(row.matchedMandateId);
        Customer customer = context.workspace.findCustomer(row.customerId);
        MandateRules.Values values = row.values;
        // The name and client reference are compared only when the mandate's customer is found.
        if (customer != null) {
            change(row, CustomerImportField.CUSTOMER_NAME, CustomerImportField.CUSTOMER_NAME.getLabel(),
                    customer.getName(), values.getName());
            change(row, CustomerImportField.EXTERNAL_ID, CustomerImportField.EXTERNAL_ID.getLabel(),
                    customer.getExternalId(), values.getExternalId());
        }
        // Each comparison is an exact string equality, so a change of case alone counts as a
        // change.
        change(row, CustomerImportField.MANDATE_REFERENCE, CustomerImportField.MANDATE_REFERENCE.getLabel(),
                current.getReference(), values.getReference());
        change(row, CustomerImportField.DEBTOR_IBAN, CustomerImportField.DEBTOR_IBAN.getLabel(),
                current.getDebtorIban(), values.getIban());
        change(row, CustomerImportField.DEBTOR_BIC, CustomerImportField.DEBTOR_BIC.getLabel(),
                current.getDebtorBic(), values.getBic());
        change(row, CustomerImportField.SIGNATURE_DATE, CustomerImportField.SIGNATURE_DATE.getLabel(),
                current.getSignatureDate(), values.getSignature());
        // The scheme is compared by constant name, and an absent scheme compares as null.
        change(row, CustomerImportField.SCHEME, ServiceText.t("imports.change.scheme"),
                name(current.getScheme()), name(row.scheme));
        // The status is compared by identity and shown by its label.
        if (current.getStatus() != row.status) {
            change(row, CustomerImportField.STATUS, ServiceText.t("imports.change.status"),
                    current.getStatus() == null ? null : current.getStatus().getLabel(), row.status.getLabel());
        }
        change(row, CustomerImportField.DEFAULT_AMOUNT, CustomerImportField.DEFAULT_AMOUNT.getLabel(),
                current.getDefaultAmount(), values.getDefaultAmount());
        change(row, CustomerImportField.DEFAULT_REMITTANCE, CustomerImportField.DEFAULT_REMITTANCE.getLabel(),
                current.getDefaultRemittance(), values.getRemittance());
        row.setKind(row.changes.isEmpty() ? CustomerImportRow.Kind.UNCHANGED : CustomerImportRow.Kind.UPDATE);
        // When the customer's name or client reference changes, the note counts the customer's
        // other mandates across the whole workspace that will show the new details.
        if (customer != null && row.getKind() == CustomerImportRow.Kind.UPDATE
                && (!same(customer.getName(), values.getName()) || !same(customer.getExternalId(), values.getExternalId()))) {
            // Notes how many other mandates share the customer whose details change.
            int others = context.otherMandatesOf(customer.getId(), current.getId());
            if (others > 0) {
                row.notes.add(ServiceText.count("collections.customerImport.sharedDetails", others));
            }
        }
    }

    private static void change(CustomerImportRow row, CustomerImportField field, String label,
                               String before, String after) {
        // Two nulls are equal, so a field absent on both sides adds no change.
        if (!same(before, after)) {
            row.changes.add(new FieldChange(field, label, before, after));
        }
    }

    private static void block(CustomerImportRow row, CustomerImportRow.Kind kind, String message) {
        // The message carries no field, unlike the validation issues.
        row.setKind(kind);
        row.issues.add(new CollectionIssue(null, message));
    }

    private static void group(Map<String, List<CustomerImportRow>> groups, String key, CustomerImportRow row) {
        List<CustomerImportRow> group = groups.get(key);
        if (group == null) {
            group = new ArrayList<>();
            groups.put(key, group);
        }
        group.add(row);
    }

    /**
     * All numbers but the last are joined with ", " and then combined with the last through a
     * template. Rows 3, 7 and 9 give a head of "3, 7" and a last of "9", while a single row gives
     * just its number. Callers always pass a non-empty list.
     */
    private static String rowNumbers(List<CustomerImportRow> rows) {
        StringBuilder head = new StringBuilder();
        for (int i = 0; i < rows.size() - 1; i++) {
            if (i > 0) {
                head.append(", ");
            }
            head.append(rows.get(i).getRowNumber());
        }
        String last = String.valueOf(rows.get(rows.size() - 1).getRowNumber());
        return head.length() == 0 ? last : ServiceText.t("imports.rowList", head.toString(), last);
    }

    private static String name(DirectDebitScheme scheme) {
        return scheme == null ? null : scheme.name();
    }

    private static String upper(String value) {
        // Trimming and upper-casing with the root locale keep the keys independent of the default
        // locale.
        return value == null ? null : value.trim().toUpperCase(Locale.ROOT);
    }

    private static boolean same(String a, String b) {
        // Null-safe and case-sensitive.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Messages are joined one per line for the exception thrown by plan.
     */
    private static String join(List<CollectionIssue> issues) {
        StringBuilder text = new StringBuilder();
        for (CollectionIssue issue : issues) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(issue.getMessage());
        }
        return text.toString();
    }

    /**
     * Built once per plan. columns maps each mapped field to its column index in the table, and
     * unmapped fields are absent from it.
     */
    private static final class Context {
        final CollectionsWorkspace workspace;
        final String creditorProfileId;
        final CustomerImportMapping mapping;
        final Map<CustomerImportField, Integer> columns = new LinkedHashMap<>();

        Context(CollectionsWorkspace workspace, String creditorProfileId,
                CustomerImportTable table, CustomerImportMapping mapping) {
            this.workspace = workspace;
            this.creditorProfileId = creditorProfileId;
            this.mapping = mapping;
            for (CustomerImportField field : CustomerImportField.values()) {
                if (mapping.isMapped(field)) {
                    columns.put(field, table.columnOf(mapping.column(field)));
                }
            }
        }

        String cell(CustomerImportTable.Row row, CustomerImportField field) {
            Integer column = columns.get(field);
            // An unmapped field reads as an empty string, which the parsers treat as blank.
            return column == null ? "" : CustomerImportTable.cell(row, column.intValue());
        }

        String optional(CustomerImportTable.Row row, CustomerImportField field, String current) {
            // Tells an unmapped column, which keeps the current value, from a mapped one; a mapped
            // column with an empty cell returns an empty string, not the current value.
            return columns.containsKey(field) ? cell(row, field) : current;
        }

        Mandate mandateByReference(String reference) {
            // An empty reference never matches; otherwise the first mandate of this profile whose
            // reference matches ignoring case is returned.
            if (reference.isEmpty()) {
                return null;
            }
            for (Mandate mandate : workspace.mandates()) {
                if (mandate.getCreditorProfileId().equals(creditorProfileId)
                        && mandate.getReference().equalsIgnoreCase(reference)) {
                    return mandate;
                }
            }
            return null;
        }

        /**
         * Matches client references ignoring case within the profile. A null excludedId excludes
         * no customer, because equals(null) is false.
         */
        List<Customer> customersWithExternalId(String externalId, String excludedId) {
            List<Customer> owners = new ArrayList<>();
            for (Customer customer : workspace.customers()) {
                if (customer.getCreditorProfileId().equals(creditorProfileId)
                        && !customer.getId().equals(excludedId)
                        && externalId.equalsIgnoreCase(customer.getExternalId())) {
                    owners.add(customer);
                }
            }
            return owners;
        }

        boolean hasCustomerNamed(String name) {
            for (Customer customer : workspace.customers()) {
                if (customer.getCreditorProfileId().equals(creditorProfileId)
                        && customer.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts every mandate in the workspace held by the customer, apart from the given
         * mandate, without filtering by profile.
         */
        int otherMandatesOf(String customerId, String mandateId) {
            int count = 0;
            for (Mandate mandate : workspace.mandates()) {
                if (mandate.getCustomerId().equals(customerId) && !mandate.getId().equals(mandateId)) {
                    count++;
                }
            }
            return count;
        }
    }
}
