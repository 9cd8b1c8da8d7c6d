/*
 * Turns a mapped import table into a BeneficiaryImportPlan by planning each source row in order
 * against the workspace. A row's cells are read as trimmed values, with blanks as null. The row is
 * then matched to a saved beneficiary through BeneficiaryMatcher, merged with the saved values,
 * validated by PaymentRules and classified. A Context shared across rows records the new keys,
 * matched ids and references that earlier rows have taken. A later row repeating one of these
 * becomes DUPLICATE, so a row's outcome can depend on the rows above it. Nothing is written to the
 * workspace here.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.model.PostalAddress;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.pro.payments.BeneficiaryInput;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.pro.payments.PaymentRules;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plans a beneficiary import. Rows are matched by reference, then by IBAN, and
 * validated by {@link PaymentRules} through a BeneficiaryInput fed with the
 * import strings.
 */
public final class BeneficiaryImportPlanner {
    private final PaymentRules rules;

    public BeneficiaryImportPlanner(PaymentRules rules) {
        this.rules = rules;
    }

    public BeneficiaryImportPlan plan(PaymentsWorkspace workspace,
            CustomerImportTable table, BeneficiaryImportMapping mapping) {
        // A fresh Context per call, so duplicate tracking never carries over from one plan to the
        // next.
        Context context = new Context(workspace, table, mapping);
        List<BeneficiaryImportRow> rows = new ArrayList<BeneficiaryImportRow>();
        for (CustomerImportTable.Row source : table.getRows()) {
            rows.add(planRow(context, source));
        }
        return new BeneficiaryImportPlan(rows);
    }

    /**
     * The checks run in a fixed order: match problems, then validation, then duplicates, then
     * comparison with the saved beneficiary. A row stops at the first check that blocks it.
     */
    private BeneficiaryImportRow planRow(Context context, CustomerImportTable.Row source) {
        BeneficiaryImportRow row = new BeneficiaryImportRow(source.getNumber());
        String name = context.cell(source, BeneficiaryImportField.NAME);
        String reference = context.cell(source, BeneficiaryImportField.REFERENCE);
        String iban = context.cell(source, BeneficiaryImportField.IBAN);
        String bic = context.cell(source, BeneficiaryImportField.BIC);
        String defaultAmount = context.cell(source, BeneficiaryImportField.DEFAULT_AMOUNT);
        String defaultRemittance = context.cell(source, BeneficiaryImportField.DEFAULT_REMITTANCE);
        PostalAddress address = context.address(source);
        // The raw cell values are stored for display even when the row is later blocked or
        // invalid.
        row.name = name;
        row.reference = reference;
        row.iban = iban;
        // The row IBAN goes through SepaFieldNormalizer.iban, as the matcher does with saved
        // IBANs, so both sides are compared in the same form.
        BeneficiaryMatcher.Match match = BeneficiaryMatcher.match(context.workspace,
                reference, SepaFieldNormalizer.iban(iban));
        // Ambiguous or conflicting matches block the row before validation, so such rows get no
        // candidate.
        if (match.outcome == BeneficiaryMatcher.Outcome.AMBIGUOUS
                || match.outcome == BeneficiaryMatcher.Outcome.CONFLICT) {
            return block(row, match.outcome == BeneficiaryMatcher.Outcome.AMBIGUOUS
                    ? ImportKind.AMBIGUOUS : ImportKind.CONFLICT, match.message);
        }
        Beneficiary saved = match.beneficiary;
        // Blank cells keep the saved values instead of clearing them.
        BeneficiaryInput input = new BeneficiaryInput();
        // For a new beneficiary saved is null, so a blank cell stays null, and PaymentRules
        // decides whether that is allowed.
        input.name = keep(name, saved == null ? null : saved.getName());
        input.iban = keep(iban, saved == null ? null : saved.getIban());
        input.bic = keep(bic, saved == null ? null : saved.getBic());
        input.reference = keep(reference, saved == null ? null : saved.getReference());
        // The comparison ignores case, as BeneficiaryMatcher does. For example, a cell "sup-01"
        // against saved "SUP-01" stays "SUP-01", so no reference change is shown.
        if (saved != null && reference != null
                && reference.equalsIgnoreCase(saved.getReference())) {
            // A same-reference re-import keeps the beneficiary's exact casing.
            input.reference = saved.getReference();
        }
        // A non-empty imported address replaces the saved one as a whole. Its blank parts are not
        // filled from the saved address.
        input.address = address != null ? address
                : (saved == null ? null : saved.getAddress());
        input.defaultAmount = keep(defaultAmount,
                saved == null ? null : saved.getDefaultAmount());
        input.defaultRemittance = keep(defaultRemittance,
                saved == null ? null : saved.getDefaultRemittance());
        List<PaymentIssue> issues = new ArrayList<PaymentIssue>();
        // The saved id, or null for a new beneficiary, goes to the rules with the workspace.
        // Problems are collected in issues rather than thrown.
        Beneficiary candidate = rules.candidate(input, context.workspace,
                saved == null ? null : saved.getId(), issues);
        // INVALID rows claim no key, id or reference, so they never make a later row a duplicate.
        if (!issues.isEmpty()) {
            row.setKind(ImportKind.INVALID);
            row.issues.addAll(issues);
            return row;
        }
        row.candidate = candidate;
        if (saved == null) {
            // New rows are keyed by reference when one is present, otherwise by IBAN. For example,
            // new rows with references "A1" and "a1" share "ref:a1", and the second becomes
            // DUPLICATE naming the first row's number.
            String key = BeneficiaryMatcher.newKey(candidate.getReference(),
                    candidate.getIban());
            Integer earlier = context.newKeys.get(key);
            if (earlier != null) {
                return block(row, ImportKind.DUPLICATE,
                        ServiceText.t("payments.beneficiaryImport.sameNewAsRow",
                                String.valueOf(earlier)));
            }
            // A reference already claimed by an earlier row cannot be given to a
            // second beneficiary.
            if (claimReference(context, row, candidate.getReference())) {
                return row;
            }
            // The key is recorded only once the row is sure to be NEW, so a row blocked by its
            // reference does not reserve the key.
            context.newKeys.put(key, row.getRowNumber());
            row.setKind(ImportKind.NEW);
            return row;
        }
        // When two rows match the same saved beneficiary, the first row keeps it and each later
        // one becomes DUPLICATE.
        Integer earlier = context.matched.get(saved.getId());
        if (earlier != null) {
            return block(row, ImportKind.DUPLICATE,
                    ServiceText.t("payments.beneficiaryImport.alreadyMatched",
                            String.valueOf(earlier), saved.getName()));
        }
        // A saved beneficiary without reference may only take a reference that no
        // earlier row has claimed.
        if (saved.getReference() == null && claimReference(context, row, candidate.getReference())) {
            return row;
        }
        // The match is recorded only after the reference check passes, so a row blocked there
        // leaves the beneficiary free for a later row.
        context.matched.put(saved.getId(), row.getRowNumber());
        row.matchedId = saved.getId();
        // compare fills changes and may set bankDetailsChanged. An empty change list means every
        // compared value already equals the saved one.
        compare(row, saved, candidate);
        if (row.changes.isEmpty()) {
            row.setKind(ImportKind.UNCHANGED);
            return row;
        }
        row.setKind(ImportKind.UPDATE);
        // The bank-change note is added to every update that touches the IBAN or BIC.
        if (row.bankDetailsChanged) {
            row.notes.add(ServiceText.t("payments.beneficiaryImport.bankChange"));
            // A blank BIC cell keeps the saved BIC even though the IBAN changes.
            if (bic == null && saved.getBic() != null
                    && !same(saved.getIban(), candidate.getIban())) {
                // For example, saved IBAN A with BIC X, and a row giving IBAN B with an empty BIC
                // cell: keep() carried X forward, so the note names X to show that the old BIC
                // sits next to the new IBAN.
                row.notes.add(ServiceText.t("payments.beneficiaryImport.savedBicKept",
                        saved.getBic()));
            }
        }
        return row;
    }

    /**
     * Returns true when the row was blocked. References are compared lower-cased with Locale.ROOT,
     * which avoids locale-specific case rules, so "Ref-7" and "REF-7" collide. A null reference
     * claims nothing and never blocks.
     */
    private static boolean claimReference(Context context, BeneficiaryImportRow row,
            String reference) {
        if (reference == null) return false;
        String key = reference.toLowerCase(Locale.ROOT);
        Integer earlier = context.references.get(key);
        if (earlier != null) {
            block(row, ImportKind.DUPLICATE,
                    ServiceText.t("payments.beneficiaryImport.referenceUsedByRow",
                            reference, String.valueOf(earlier)));
            return true;
        }
        context.references.put(key, row.getRowNumber());
        return false;
    }

    /**
     * Every field is checked even after a difference is found, so the preview lists all changes.
     * Only IBAN and BIC mark bank details. The address is compared as addressText output with a
     * null field, since it spans five columns.
     */
    private static void compare(BeneficiaryImportRow row, Beneficiary saved,
            Beneficiary candidate) {
        change(row, BeneficiaryImportField.NAME, ServiceText.t("imports.change.name"),
                saved.getName(), candidate.getName());
        change(row, BeneficiaryImportField.REFERENCE,
                ServiceText.t("imports.change.reference"),
                saved.getReference(), candidate.getReference());
        if (change(row, BeneficiaryImportField.IBAN, BeneficiaryImportField.IBAN.getLabel(),
                saved.getIban(), candidate.getIban())) {
            row.bankDetailsChanged = true;
        }
        if (change(row, BeneficiaryImportField.BIC, BeneficiaryImportField.BIC.getLabel(),
                saved.getBic(), candidate.getBic())) {
            row.bankDetailsChanged = true;
        }
        change(row, null, ServiceText.t("imports.change.address"),
                addressText(saved.getAddress()), addressText(candidate.getAddress()));
        change(row, BeneficiaryImportField.DEFAULT_AMOUNT,
                BeneficiaryImportField.DEFAULT_AMOUNT.getLabel(),
                saved.getDefaultAmount(), candidate.getDefaultAmount());
        change(row, BeneficiaryImportField.DEFAULT_REMITTANCE,
                BeneficiaryImportField.DEFAULT_REMITTANCE.getLabel(),
                saved.getDefaultRemittance(), candidate.getDefaultRemittance());
    }

    /**
     * Returns whether a change was recorded, which lets compare flag bank fields. Null against
     * null counts as no change.
     */
    private static boolean change(BeneficiaryImportRow row, BeneficiaryImportField field,
            String label, String before, String after) {
        if (same(before, after)) return false;
        row.changes.add(new FieldChange(field, label, before, after));
        return true;
    }

    /**
     * Sets the kind, adds a single issue with the message, and returns the row so callers can
     * return it in one step.
     */
    private static BeneficiaryImportRow block(BeneficiaryImportRow row, ImportKind kind,
            String message) {
        row.setKind(kind);
        row.issues.add(new PaymentIssue(null, message));
        return row;
    }

    /** An absent source value preserves the existing field instead of clearing it. */
    private static String keep(String value, String saved) {
        return value != null ? value : saved;
    }

    /**
     * Formats as "street number, postcode town, country" and skips missing parts. For example,
     * "Main St", "4" and town "Lyon" with no postcode or country give "Main St 4, Lyon". A null or
     * empty address gives null, so it equals another missing address.
     */
    static String addressText(PostalAddress address) {
        if (address == null || address.isEmpty()) return null;
        StringBuilder text = new StringBuilder();
        append(text, join(address.getStreet(), address.getBuildingNumber()));
        append(text, join(address.getPostcode(), address.getTown()));
        append(text, address.getCountry());
        return text.toString();
    }

    private static String join(String a, String b) {
        if (a == null) return b;
        return b == null ? a : a + " " + b;
    }

    private static void append(StringBuilder text, String part) {
        if (part == null || part.isEmpty()) return;
        if (text.length() > 0) text.append(", ");
        text.append(part);
    }

    /**
     * Planner and matcher share one rule: exact, case-sensitive equality, with null equal only to
     * null.
     */
    private static boolean same(String a, String b) {
        return BeneficiaryMatcher.same(a, b);
    }

    /**
     * Per-plan state. Each map stores the row number that first claimed a value, and the DUPLICATE
     * messages quote that number.
     */
    private static final class Context {
        final PaymentsWorkspace workspace;
        final CustomerImportTable table;
        final BeneficiaryImportMapping mapping;
        /**
         * newKeys holds newKey values of NEW rows. matched holds saved beneficiary ids. references
         * holds lower-cased references claimed by new rows, or by matched beneficiaries that had
         * none.
         */
        final Map<String, Integer> newKeys = new HashMap<String, Integer>();
        final Map<String, Integer> matched = new HashMap<String, Integer>();
        final Map<String, Integer> references = new HashMap<String, Integer>();

        Context(PaymentsWorkspace workspace, CustomerImportTable table,
                BeneficiaryImportMapping mapping) {
            this.workspace = workspace;
            this.table = table;
            this.mapping = mapping;
        }

        String cell(CustomerImportTable.Row row, BeneficiaryImportField field) {
            return BeneficiaryMatcher.cell(table, row, mapping.column(field));
        }

        /**
         * Returns null when all five address cells are blank, which planRow reads as keeping the
         * saved address.
         */
        PostalAddress address(CustomerImportTable.Row row) {
            PostalAddress address = new PostalAddress(
                    cell(row, BeneficiaryImportField.STREET),
                    cell(row, BeneficiaryImportField.BUILDING_NUMBER),
                    cell(row, BeneficiaryImportField.POSTCODE),
                    cell(row, BeneficiaryImportField.TOWN),
                    cell(row, BeneficiaryImportField.COUNTRY));
            return address.isEmpty() ? null : address;
        }
    }
}
