/*
 * Builds a read-only import plan for one spreadsheet. Each row is read through the column mapping
 * and validated for its amount, its remittance and the presence of an identifier. It is then
 * matched against the saved beneficiaries. A matched row is compared with the draft batch's lines;
 * an unmatched row with an IBAN proposes a new beneficiary. A Context created once per plan holds
 * the maps through which later rows see earlier ones, so rows are judged in table order and the
 * first occurrence wins. Every path gives the row exactly one ImportKind, and blocked rows carry
 * their reason as an issue.
 */
package com.brirelio.pro.payments.imports;

import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.pro.collections.Amounts;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.pro.payments.BeneficiaryInput;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.pro.payments.PaymentRules;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares a spreadsheet to the saved beneficiaries and to the lines already
 * in the batch ; nothing is written —
 * {@link PaymentImportPlan#applyTo} does that, once the user confirmed.
 */
public final class PaymentImportPlanner {

    private final PaymentRules rules;

    public PaymentImportPlanner(PaymentRules rules) {
        this.rules = rules;
    }

    /**
     * The import plan of {@code table} against {@code workspace} and the
     * batch {@code draft} it targets.
     */
    public PaymentImportPlan plan(PaymentsWorkspace workspace,
                                  PaymentBatch draft,
                                  CustomerImportTable table,
                                  PaymentImportMapping mapping) {
        // A fresh Context on each call scopes the duplicate and new-beneficiary maps to this one
        // table.
        Context context = new Context(workspace, draft, table, mapping);
        List<PaymentImportRow> rows = new ArrayList<PaymentImportRow>();
        for (CustomerImportTable.Row source : table.getRows()) {
            // The order matters: a later row that repeats or contradicts an earlier one is the row
            // blocked as DUPLICATE or CONFLICT.
            rows.add(planRow(context, source));
        }
        return new PaymentImportPlan(draft, rows);
    }

    private PaymentImportRow planRow(Context context,
                                     CustomerImportTable.Row source) {
        PaymentImportRow row = new PaymentImportRow(source.getNumber());
        String reference =
            context.cell(source, PaymentImportField.BENEFICIARY_REFERENCE);
        String name = context.cell(source, PaymentImportField.BENEFICIARY_NAME);
        String iban = context.cell(source, PaymentImportField.IBAN);
        String bic = context.cell(source, PaymentImportField.BIC);
        String amountText = context.cell(source, PaymentImportField.AMOUNT);
        String remittance = context.cell(source, PaymentImportField.REMITTANCE);
        row.beneficiaryName = name;
        row.reference = reference;
        row.iban = iban;
        // The raw text is stored first, so an amount that fails to parse still appears in the
        // report. It is replaced by the canonical form only when parsing succeeds.
        row.amount = amountText;
        row.remittance = remittance;
        try {
            // A rejected amount becomes a row issue that carries the parser's message, instead of
            // aborting the whole plan.
            row.amount = Amounts.canonical(amountText);
        } catch (IllegalArgumentException e) {
            row.issues.add(new PaymentIssue(null, ServiceText.t(
                "payments.paymentImport.amountProblem", e.getMessage())));
        }
        for (String problem : rules.remittanceProblems(remittance)) {
            row.issues.add(new PaymentIssue(null, problem));
        }
        // A name alone cannot identify a beneficiary, so a row whose reference and IBAN cells are
        // both null is invalid.
        if (reference == null && iban == null) {
            row.issues.add(new PaymentIssue(null,
                ServiceText.t("payments.paymentImport.noBeneficiaryIdentifier")));
        }
        // All cell-level problems are gathered before this check, so an INVALID row reports every
        // one of them at once.
        if (!row.issues.isEmpty()) {
            row.setKind(ImportKind.INVALID);
            return row;
        }
        // Matching and comparisons use the normalised IBAN.
        String normalizedIban = SepaFieldNormalizer.iban(iban);
        // Matching uses the normalised IBAN, while row.iban keeps the text exactly as read.
        BeneficiaryMatcher.Match match =
            BeneficiaryMatcher.match(context.workspace, reference, normalizedIban);
        Beneficiary saved = match.beneficiary;
        String beneficiaryKey;
        switch (match.outcome) {
            case AMBIGUOUS:
                return block(row, ImportKind.AMBIGUOUS, match.message);
            case CONFLICT:
                return block(row, ImportKind.CONFLICT, match.message);
            case MATCHED:
                // Once a row matches, the saved name replaces the spreadsheet name in the report.
                row.beneficiaryName = saved.getName();
                row.beneficiaryId = saved.getId();
                // An IBAN or BIC in the sheet must agree with the saved record. If either differs,
                // checkBankDetails has already blocked the row as CONFLICT.
                if (checkBankDetails(row, saved, normalizedIban,
                                     SepaFieldNormalizer.bic(bic))) {
                    return row;
                }
                // A different name is only a note, never a block. The comparison ignores case, so
                // "ACME" against a saved "Acme" adds no note.
                if (name != null && !name.equalsIgnoreCase(saved.getName())) {
                    row.notes.add(ServiceText.t("payments.paymentImport.savedNameUsed",
                        name, saved.getName()));
                }
                // The "id:" and "new:" prefixes keep saved and proposed beneficiaries apart, so
                // their duplicate keys can never collide.
                beneficiaryKey = "id:" + saved.getId();
                break;
            default:
                // Every outcome other than the three above means no saved beneficiary was found,
                // so the row can only propose a new one.
                if (!proposeNewBeneficiary(context, row, name, reference,
                                           iban, bic)) {
                    return row;
                }
                beneficiaryKey = "new:" + row.newBeneficiaryKey;
                break;
        }
        // For saved id b7 and remittance INV-12 the key is "id:b7|INV-12". A null remittance
        // becomes empty, so two rows for the same beneficiary with no remittance collide.
        String duplicateKey = beneficiaryKey + "|"
            + (remittance == null ? "" : remittance);
        Integer earlier = context.rowsByPayment.get(duplicateKey);
        if (earlier != null) {
            return block(row, ImportKind.DUPLICATE, ServiceText.t(
                "payments.paymentImport.duplicateRow", String.valueOf(earlier)));
        }
        // Only rows that reach this point register, so the map always names the first unblocked
        // row for each beneficiary and remittance pair.
        context.rowsByPayment.put(duplicateKey, row.getRowNumber());
        // A null saved beneficiary means the row proposes a new one. No draft line can belong to
        // it yet, so the row is always ADD.
        if (saved == null) {
            row.setKind(ImportKind.ADD);
            row.notes.add(ServiceText.t("payments.paymentImport.createsBeneficiary",
                row.newBeneficiary.getName(), row.newBeneficiary.getIban()));
            return row;
        }
        return matchLine(context, row, saved);
    }

    /** Blocks the row and returns true when its IBAN or BIC differs from
     * the saved beneficiary's. */
    private static boolean checkBankDetails(PaymentImportRow row,
                                            Beneficiary saved, String iban,
                                            String bic) {
        // Both sides pass through the same normalizer, so only differences that survive
        // normalisation count as a conflict.
        String savedIban = SepaFieldNormalizer.iban(saved.getIban());
        // A missing IBAN cell never conflicts, because a row matched by reference alone keeps the
        // saved IBAN.
        if (iban != null && !iban.equals(savedIban)) {
            block(row, ImportKind.CONFLICT, ServiceText.t(
                "payments.paymentImport.ibanDiffers", iban, savedIban,
                saved.getName()));
            return true;
        }
        String savedBic = SepaFieldNormalizer.bic(saved.getBic());
        // A BIC cell that is present conflicts even when the saved beneficiary has no BIC, and
        // that case gets its own message. A missing BIC cell never conflicts.
        if (bic != null && !bic.equals(savedBic)) {
            block(row, ImportKind.CONFLICT, savedBic == null
                ? ServiceText.t("payments.paymentImport.bicWithoutSaved", bic,
                    saved.getName())
                : ServiceText.t("payments.paymentImport.bicDiffers", bic,
                    savedBic, saved.getName()));
            return true;
        }
        return false;
    }

    /**
     * The row is not related to a saved beneficiary : validate and dedup
     * the creation it would make. True when the row stays a candidate.
     */
    private boolean proposeNewBeneficiary(Context context,
                                          PaymentImportRow row,
                                          String name,
                                          String reference,
                                          String iban,
                                          String bic) {
        // Reaching here without an IBAN means the row was identified only by a reference that
        // matched nothing. Such a row cannot propose a beneficiary and is INVALID.
        if (iban == null) {
            block(row, ImportKind.INVALID, ServiceText.t(
                "payments.paymentImport.unknownReference", reference));
            return false;
        }
        BeneficiaryInput input = new BeneficiaryInput(name, iban, bic);
        input.reference = reference;
        List<PaymentIssue> issues = new ArrayList<PaymentIssue>();
        // The candidate is used only when rules.candidate leaves the issue list empty. Any
        // collected issue makes the row INVALID.
        Beneficiary candidate = rules.candidate(input, context.workspace, null,
                                                issues);
        if (!issues.isEmpty()) {
            // Report why the row cannot create its beneficiary.
            row.setKind(ImportKind.INVALID);
            for (PaymentIssue issue : issues) {
                row.issues.add(new PaymentIssue(null, issue.getField(),
                    ServiceText.t("payments.paymentImport.newBeneficiaryProblem",
                        issue.getMessage())));
            }
            return false;
        }
        // Rows proposing the same reference and IBAN share this key. The apply step later turns
        // each key into a single created record.
        String key = BeneficiaryMatcher.newKey(candidate.getReference(),
                                               candidate.getIban());
        Beneficiary earlier = context.newBeneficiaries.get(key);
        // A repeated key with a different name, IBAN or BIC is a CONFLICT that names the first
        // proposing row. Here the name comparison is case-sensitive: if row 3 proposes "Acme" and
        // row 8 proposes "ACME" under the same key, row 8 conflicts and points to row 3.
        if (earlier != null && (!earlier.getName().equals(candidate.getName())
                || !BeneficiaryMatcher.same(earlier.getIban(), candidate.getIban())
                || !BeneficiaryMatcher.same(earlier.getBic(), candidate.getBic()))) {
            block(row, ImportKind.CONFLICT, ServiceText.t(
                "payments.paymentImport.inconsistentNewBeneficiary",
                String.valueOf(context.newBeneficiaryRows.get(key))));
            return false;
        }
        // Only the first proposer is recorded, so a later conflict message always points back to
        // it.
        if (earlier == null) {
            context.newBeneficiaries.put(key, candidate);
            context.newBeneficiaryRows.put(key, row.getRowNumber());
        }
        // The row keeps its own candidate even when an equal earlier one exists, and
        // newBeneficiaryKey is what groups them.
        row.newBeneficiary = candidate;
        row.newBeneficiaryKey = key;
        row.beneficiaryName = candidate.getName();
        return true;
    }

    /**
     * A row on a known beneficiary : update the line for the same
     * remittance, add a new one when the remittance is new, and leave
     * lines of other beneficiaries alone.
     */
    private static PaymentImportRow matchLine(Context context,
                                              PaymentImportRow row,
                                              Beneficiary saved) {
        int others = 0;
        List<PaymentLine> sameRemittance = new ArrayList<PaymentLine>();
        for (PaymentLine line : context.draft.getLines()) {
            // Lines of other beneficiaries are skipped entirely; they are neither compared nor
            // counted.
            if (!line.getBeneficiaryId().equals(saved.getId())) {
                continue;
            }
            // Lines of this beneficiary with a different remittance are only counted, for the note
            // added further down.
            if (BeneficiaryMatcher.same(line.getRemittance(), row.remittance)) {
                sameRemittance.add(line);
            } else {
                others++;
            }
        }
        if (sameRemittance.size() > 1) {
            // Two identical remittances cannot be told apart without
            // inventing which one the file meant.
            return block(row, ImportKind.AMBIGUOUS, ServiceText.count(
                "payments.paymentImport.ambiguousLine",
                sameRemittance.size(), saved.getName()));
        }
        // A single line with this remittance is compared by amount. A line of 100.00 with a row of
        // 100.00 gives UNCHANGED; a row of 120.00 gives UPDATE with the change from 100.00 to
        // 120.00.
        if (sameRemittance.size() == 1) {
            PaymentLine line = sameRemittance.get(0);
            // lineId is set in both cases, but the apply step replaces an amount only for UPDATE
            // rows.
            row.lineId = line.getId();
            if (BeneficiaryMatcher.same(line.getAmount(), row.amount)) {
                row.setKind(ImportKind.UNCHANGED);
                row.notes.add(ServiceText.t("payments.paymentImport.unchanged"));
                return row;
            }
            row.setKind(ImportKind.UPDATE);
            row.changes.add(new FieldChange(PaymentImportField.AMOUNT,
                PaymentImportField.AMOUNT.getLabel(), line.getAmount(), row.amount));
            return row;
        }
        // When no line has this remittance, the payment is added and the beneficiary's other lines
        // stay as they are.
        row.setKind(ImportKind.ADD);
        if (others > 0) {
            row.notes.add(ServiceText.count("payments.paymentImport.addedAlongside",
                others, saved.getName()));
        }
        return row;
    }

    /**
     * Sets the kind and adds one issue with no field. It returns the row so that callers can block
     * and return in a single statement.
     */
    private static PaymentImportRow block(PaymentImportRow row, ImportKind kind,
                                          String message) {
        row.setKind(kind);
        row.issues.add(new PaymentIssue(null, message));
        return row;
    }

    /**
     * Holds the per-plan inputs and the maps that let rows see earlier rows. It lives for one call
     * to plan.
     */
    private static final class Context {

        final PaymentsWorkspace workspace;
        final PaymentBatch draft;
        final CustomerImportTable table;
        final PaymentImportMapping mapping;
        /** Beneficiary + remittance -> the row that first used them. */
        final Map<String, Integer> rowsByPayment =
            new HashMap<String, Integer>();
        /** Reference + IBAN -> the new beneficiary it proposes. */
        final Map<String, Beneficiary> newBeneficiaries =
            new HashMap<String, Beneficiary>();
        /** The row which first proposed each of them — the conflict
         * message points back to it. */
        final Map<String, Integer> newBeneficiaryRows =
            new HashMap<String, Integer>();

        Context(PaymentsWorkspace workspace, PaymentBatch draft,
                CustomerImportTable table, PaymentImportMapping mapping) {
            this.workspace = workspace;
            this.draft = draft;
            this.table = table;
            this.mapping = mapping;
        }

        /**
         * An unmapped field has no column, so null is what BeneficiaryMatcher.cell receives as the
         * column for it.
         */
        String cell(CustomerImportTable.Row row, PaymentImportField field) {
            return BeneficiaryMatcher.cell(table, row, mapping.column(field));
        }
    }
}
