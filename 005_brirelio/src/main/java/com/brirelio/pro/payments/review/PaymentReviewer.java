/*
 * Builds a read-only summary of a draft payment batch. It sorts what it finds into validation
 * errors, warnings and guidance, and adds line data, a comparison and bank detail changes. The
 * review method drives the work in a fixed order. First, bankDetailChanges checks each
 * beneficiary's current account against the latest exported payment. Next, draftDuplicates and
 * historyDuplicates look for repeated payments inside the draft and in same-day exports of the
 * same debtor profile. Last, sourceExport, compare, amountWarning and batchWarnings measure the
 * draft against the export of the batch it repeats. Amounts arrive as strings: the amount helper
 * parses them leniently and returns null for text that is not a number, and callers skip or fall
 * back on those nulls.
 */
package com.brirelio.pro.payments.review;

import com.brirelio.i18n.I18n;
import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PainVersion;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.pro.payments.export.PaymentDocumentBuilder;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.ExportedPayment;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Read-only review of a payment batch.
 *
 * <p>It reports what the user is about to send. Draft data is compared with the export of the
 * batch it repeats and with the export history. It amends nothing, signs nothing and exports
 * nothing.</p>
 */
public final class PaymentReviewer {

    // A line amount change is reported when it reaches both 50% of the previous amount and 100 EUR.
    static final BigDecimal LINE_CHANGE_RATIO = new BigDecimal("0.50");
    /**
     * Both limits must hold at once. Going from 80 to 200 moves 120, which reaches 100 and 40
     * (half of 80), so it is reported. Going from 1000 to 1200 moves 200, which is under 500 (half
     * of 1000), so it is not.
     */
    static final BigDecimal LINE_CHANGE_MIN = new BigDecimal("100.00");

    // Batch-level thresholds for the total and the number of payments.
    static final BigDecimal BATCH_TOTAL_RATIO = new BigDecimal("0.20");
    /**
     * Going from 2000 to 2600 moves 600, which reaches both 500 and 400 (20% of 2000), so the
     * total change is reported.
     */
    static final BigDecimal BATCH_TOTAL_MIN = new BigDecimal("500.00");
    /**
     * The count must move by at least 20% of the previous count, and also by at least
     * BATCH_COUNT_MIN. Going from 10 to 13 payments moves 3, which reaches 3 and 2, so it is
     * reported. Going from 20 to 23 moves 3, which falls short of 4, so it is not.
     */
    static final BigDecimal BATCH_COUNT_RATIO = new BigDecimal("0.20");
    static final int BATCH_COUNT_MIN = 3;

    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private PaymentReviewer() {
    }

    /**
     * Reviews a draft given the issues already produced by the validator.
     *
     * @param validationIssues issues already produced by validation, reported as errors
     */
    public static PaymentReview review(PaymentsWorkspace workspace, PaymentBatch batch,
                                       DebtorProfile debtor, List<PaymentIssue> validationIssues) {
        // Each validator issue keeps its line id and message and becomes an ERROR finding. Errors
        // go into their own list so that they can be placed ahead of every warning and note in the
        // final findings.
        List<PaymentFinding> errors = new ArrayList<>();
        for (PaymentIssue issue : validationIssues) {
            errors.add(new PaymentFinding(PaymentFinding.Severity.ERROR, PaymentFinding.Kind.VALIDATION,
                    issue.getLineId(), issue.getMessage()));
        }

        List<PaymentFinding> warnings = new ArrayList<>();
        List<PaymentFinding> info = new ArrayList<>();

        // Changed bank details, taken from the export history.
        List<BankDetailChange> bankChanges = bankDetailChanges(workspace, batch);
        // Each finding points at the first draft line paying that beneficiary, so the user
        // interface can show the alert at a concrete line.
        for (BankDetailChange change : bankChanges) {
            warnings.add(new PaymentFinding(PaymentFinding.Severity.WARNING,
                    PaymentFinding.Kind.CHANGED_BANK_DETAILS,
                    firstLineOf(batch, change.getBeneficiaryId()),
                    describe(change)));
        }

        // This call appends to both lists. Exact repeats inside the draft become warnings, and a
        // beneficiary paid more than once becomes information.
        draftDuplicates(workspace, batch, warnings, info);

        // The returned flag is kept until the end, where it adds a note about the limits of
        // history matching. That note is placed after the other guidance.
        boolean historyLimits = historyDuplicates(workspace, batch, warnings);

        // Amount changes: only against the export of the batch this one repeats.
        PaymentExportRecord source = sourceExport(workspace, batch);
        // comparison stays null when no source export is resolved, and the review carries that
        // null.
        PaymentComparison comparison = null;
        if (source != null) {
            comparison = compare(workspace, batch, source, warnings);
            batchWarnings(comparison, source, warnings);
        } else if (batch.getSourceBatchId() != null) {
            info.add(guidance(ServiceText.t("payments.review.guidance.sourceGone")));
        } else {
            info.add(guidance(ServiceText.t("payments.review.guidance.notRepeat")));
        }

        // Information, not an alert.
        PainVersion version = PaymentDocumentBuilder.versionOf(batch);
        int withoutBic = paymentsWithoutBic(workspace, batch);
        // pain.001.001.02 gets no note about missing BICs. Every other version gets one when at
        // least one resolved beneficiary lacks a BIC.
        if (version != PainVersion.PAIN_001_001_02 && withoutBic > 0) {
            info.add(guidance(ServiceText.count("payments.review.guidance.withoutBic", withoutBic)));
        }

        // In pain.001.001.02 a scheme on the initiating party identifier raises a warning. This
        // check needs a debtor profile with an identifier; when the debtor is null it is skipped.
        if (version == PainVersion.PAIN_001_001_02 && debtor != null
                && debtor.getInitiatingPartyIdentifier() != null
                && debtor.getInitiatingPartyIdentifier().hasScheme()) {
            warnings.add(new PaymentFinding(PaymentFinding.Severity.WARNING, PaymentFinding.Kind.GUIDANCE, null,
                    InitiatingPartyIdentifier.schemeNotInPain00102()));
        }

        if (version == PainVersion.PAIN_001_001_02) {
            info.add(guidance(ServiceText.t("payments.review.guidance.noAddresses")));
        }

        // These two notes are always added. The second one names the version code returned by
        // PaymentDocumentBuilder.versionOf.
        info.add(guidance(ServiceText.t("payments.review.guidance.notSent")));
        info.add(guidance(ServiceText.t("payments.review.guidance.schemaOnly", version.getCode())));

        if (historyLimits) {
            info.add(guidance(ServiceText.t("payments.review.guidance.historyLimits")));
        }

        // Findings are ordered errors, then warnings, then information. Within each group they
        // keep the order in which they were added, except for the shared-export summaries that
        // historyDuplicates puts at the front.
        List<PaymentFinding> findings = new ArrayList<>(errors);
        findings.addAll(warnings);
        findings.addAll(info);

        // Debtor fields stay null when no debtor profile is given. The total and the lines are
        // always computed from the draft.
        return new PaymentReview(
                batch.getId(),
                batch.getName(),
                batch.getUpdatedAt(),
                debtor == null ? null : debtor.getName(),
                debtor == null ? null : debtor.getDebtorName(),
                debtor == null ? null : debtor.getIban(),
                batch.getExecutionDate(),
                version,
                total(batch),
                reviewLines(workspace, batch),
                comparison,
                bankChanges,
                findings);
    }

    /**
     * Detects beneficiaries whose IBAN or BIC differs from what a past payment carried.
     *
     * <p>The comparison is made from the export history, which records, per payment, the account
     * details actually exported.</p>
     */
    public static List<BankDetailChange> bankDetailChanges(PaymentsWorkspace workspace, PaymentBatch batch) {
        // A LinkedHashMap keeps beneficiaries in first-appearance order and collapses repeated
        // lines to one entry. Lines whose beneficiary cannot be resolved are left out, and so are
        // never checked.
        Map<String, Beneficiary> beneficiaries = new LinkedHashMap<>();
        for (PaymentLine line : batch.getLines()) {
            Beneficiary beneficiary = line.getBeneficiaryId() == null
                    ? null : workspace.findBeneficiary(line.getBeneficiaryId());
            if (beneficiary != null) {
                beneficiaries.put(beneficiary.getId(), beneficiary);
            }
        }

        // The most recent payment actually exported, per beneficiary.
        Map<String, ExportedPayment> latestPayment = new HashMap<>();
        // The record is tracked next to the payment because BankDetailChange reports the export's
        // id, name and date. The created-at comparison is done on the record.
        Map<String, PaymentExportRecord> latestRecord = new HashMap<>();
        for (PaymentExportRecord record : workspace.exports()) {
            for (ExportedPayment payment : record.getLines()) {
                String beneficiaryId = payment.getBeneficiaryId();
                // Only exported payments to beneficiaries present in the draft are considered,
                // which keeps both maps small.
                if (beneficiaryId == null || !beneficiaries.containsKey(beneficiaryId)) {
                    continue;
                }
                PaymentExportRecord known = latestRecord.get(beneficiaryId);
                // Because the test is >=, a later-visited record with the same timestamp replaces
                // the earlier one. Inside a single record, the last payment to a beneficiary wins.
                // So if one export paid the same beneficiary twice, the second payment's IBAN and
                // BIC are the ones compared.
                if (known == null || record.getCreatedAt() >= known.getCreatedAt()) {
                    latestRecord.put(beneficiaryId, record);
                    latestPayment.put(beneficiaryId, payment);
                }
            }
        }

        List<BankDetailChange> changes = new ArrayList<>();
        for (Beneficiary beneficiary : beneficiaries.values()) {
            ExportedPayment previous = latestPayment.get(beneficiary.getId());
            // A beneficiary never exported before has nothing to compare against and produces no
            // change.
            if (previous == null) {
                continue;
            }
            // Both IBAN and BIC are compared after normalization. "de12 3456" equals "DE123456",
            // and a null BIC equals an empty one, so spacing or letter case alone is never
            // reported as a change.
            if (sameAccount(previous.getIban(), beneficiary.getIban())
                    && sameAccount(previous.getBic(), beneficiary.getBic())) {
                continue;
            }
            // This lookup is non-null, because latestRecord and latestPayment are always filled
            // together.
            PaymentExportRecord record = latestRecord.get(beneficiary.getId());
            changes.add(new BankDetailChange(
                    beneficiary.getId(), beneficiary.getName(),
                    previous.getIban(), previous.getBic(),
                    beneficiary.getIban(), beneficiary.getBic(),
                    record.getId(), record.getBatchName(), record.getCreatedAt()));
        }
        return changes;
    }

    /**
     * Picks one of three message keys. If isIbanChanged and isBicChanged are both false, the
     * BIC-only text is used. IBANs are shown in groups of four characters, and an empty BIC is
     * shown as the localized no-BIC text.
     */
    private static String describe(BankDetailChange change) {
        String name = change.getBeneficiaryName();
        String batch = change.getExportBatchName();
        String date = date(change.getExportedAt());
        String previousIban = groupedIban(change.getPreviousIban());
        String currentIban = groupedIban(change.getCurrentIban());
        String previousBic = bic(change.getPreviousBic());
        String currentBic = bic(change.getCurrentBic());
        if (change.isIbanChanged() && change.isBicChanged()) {
            return ServiceText.t("payments.review.bankDetails.ibanAndBic", name, batch, date,
                    previousIban, currentIban, previousBic, currentBic);
        }
        if (change.isIbanChanged()) {
            return ServiceText.t("payments.review.bankDetails.iban", name, batch, date, previousIban, currentIban);
        }
        return ServiceText.t("payments.review.bankDetails.bic", name, batch, date, previousBic, currentBic);
    }

    /** Identical lines are warnings; several payments to one beneficiary are only reported as information. */
    private static void draftDuplicates(PaymentsWorkspace workspace, PaymentBatch batch,
                                        List<PaymentFinding> warnings, List<PaymentFinding> info) {
        // identicalLines maps a line signature to the position of its first occurrence.
        // perBeneficiary counts lines per beneficiary in order of first appearance.
        Map<String, Integer> identicalLines = new HashMap<>();
        Map<String, Integer> perBeneficiary = new LinkedHashMap<>();
        Map<String, String> firstLineOfBeneficiary = new HashMap<>();

        int index = 0;
        for (PaymentLine line : batch.getLines()) {
            // The position is counted before unresolved lines are skipped, so the numbers in the
            // messages match the line's position in the whole batch, counting from 1.
            index++;
            Beneficiary beneficiary = line.getBeneficiaryId() == null
                    ? null : workspace.findBeneficiary(line.getBeneficiaryId());
            if (beneficiary == null) {
                continue;
            }
            perBeneficiary.merge(beneficiary.getId(), 1, Integer::sum);
            if (!firstLineOfBeneficiary.containsKey(beneficiary.getId())) {
                firstLineOfBeneficiary.put(beneficiary.getId(), line.getId());
            }

            // The signature is the beneficiary id, the normalized amount and the trimmed
            // remittance in lower case. "100.00" with " Rent " and "100" with "rent" produce the
            // same key, so the second line is reported as repeating the first.
            String key = beneficiary.getId() + "|" + amountKey(line.getAmount()) + "|"
                    + trimmed(line.getRemittance()).toLowerCase(Locale.ROOT);
            // A line is flagged against the first identical line. A third copy is also reported
            // against that first one, not against the second.
            Integer earlier = identicalLines.get(key);
            if (earlier == null) {
                identicalLines.put(key, index);
            } else {
                warnings.add(new PaymentFinding(PaymentFinding.Severity.WARNING, PaymentFinding.Kind.POSSIBLE_DUPLICATE,
                        line.getId(), ServiceText.t("payments.review.repeatsPayment", String.valueOf(index), beneficiary.getName(),
                        String.valueOf(earlier))));
            }
        }

        // Notes are added in the order the beneficiaries first appear. findBeneficiary is called
        // again here, and it resolved this id earlier in the loop.
        for (Map.Entry<String, Integer> entry : perBeneficiary.entrySet()) {
            if (entry.getValue() > 1) {
                info.add(new PaymentFinding(PaymentFinding.Severity.INFO, PaymentFinding.Kind.POSSIBLE_DUPLICATE,
                        firstLineOfBeneficiary.get(entry.getKey()),
                        ServiceText.count("payments.review.paidSeveralTimes", entry.getValue(),
                                workspace.findBeneficiary(entry.getKey()).getName())));
            }
        }
    }

    /**
     * Compares against the export history.
     *
     * <p>An export counts when it comes from the same debtor profile and has the same execution
     * date as the draft; every draft beneficiary found in it is reported.</p>
     *
     * @return whether any draft beneficiary was found in such an export
     */
    private static boolean historyDuplicates(PaymentsWorkspace workspace, PaymentBatch batch,
                                             List<PaymentFinding> warnings) {
        // Draft lines are keyed by their raw beneficiary id, even unresolved ones. The first line
        // per id is kept, so every history warning for that beneficiary points at that line.
        Map<String, PaymentLine> draftByBeneficiary = new LinkedHashMap<>();
        for (PaymentLine line : batch.getLines()) {
            if (line.getBeneficiaryId() != null) {
                // Lines without a beneficiary id are left out, so exported payments without one
                // never match.
                draftByBeneficiary.putIfAbsent(line.getBeneficiaryId(), line);
            }
        }

        // This flag is true if at least one matching export shared a beneficiary with the draft.
        boolean historyNotable = false;
        for (PaymentExportRecord record : workspace.exports()) {
            // The draft's debtor profile id is used as the receiver of equals, so a draft is
            // expected to always carry one. Exports without debtor data are skipped.
            if (record.getDebtor() == null
                    || !batch.getDebtorProfileId().equals(record.getDebtor().getProfileId())) {
                continue;
            }
            // A draft without an execution date matches no export, so history duplicates are then
            // never reported.
            boolean sameExecutionDate = batch.getExecutionDate() != null
                    && batch.getExecutionDate().equals(record.getExecutionDate());
            if (!sameExecutionDate) {
                continue;
            }

            int repeats = 0;
            for (ExportedPayment payment : record.getLines()) {
                PaymentLine current = draftByBeneficiary.get(payment.getBeneficiaryId());
                if (current == null) {
                    continue;
                }
                // Every exported payment to a draft beneficiary counts. A beneficiary paid twice
                // in one export adds 2 to repeats and produces two warnings.
                repeats++;
                Beneficiary beneficiary = workspace.findBeneficiary(payment.getBeneficiaryId());
                // If the beneficiary has since been deleted, the name stored in the export is used
                // instead.
                String name = beneficiary == null ? payment.getBeneficiaryName() : beneficiary.getName();
                warnings.add(new PaymentFinding(PaymentFinding.Severity.WARNING, PaymentFinding.Kind.POSSIBLE_DUPLICATE,
                        current.getId(), ServiceText.t("payments.review.alreadyPaid", name, euros(payment.getAmount()),
                        record.getBatchName(), date(record.getCreatedAt()))));
            }
            if (repeats > 0) {
                // The summary for an export goes to the front of the warnings list. When several
                // exports match, the one visited last appears first, and all of them come ahead of
                // the bank detail and draft duplicate warnings.
                warnings.add(0, new PaymentFinding(PaymentFinding.Severity.WARNING, PaymentFinding.Kind.POSSIBLE_DUPLICATE,
                        null, ServiceText.count("payments.review.sharedWithExport", repeats,
                        record.getBatchName(), date(record.getCreatedAt()), ServiceText.date(batch.getExecutionDate()))));
            }
            historyNotable |= repeats > 0;
        }
        return historyNotable;
    }

    /** The export from which this batch is repeating, if still identifiable. */
    static PaymentExportRecord sourceExport(PaymentsWorkspace workspace, PaymentBatch batch) {
        // A source export is used only when four steps all succeed: there is a source batch id,
        // the source batch still exists, it was exported, and it belongs to the draft's debtor
        // profile.
        if (batch.getSourceBatchId() == null) {
            return null;
        }
        PaymentBatch source = workspace.findBatch(batch.getSourceBatchId());
        if (source == null || source.getExportId() == null) {
            return null;
        }
        // The comparison is made only within one debtor profile; comparing across profiles would
        // match unrelated payments.
        if (!batch.getDebtorProfileId().equals(source.getDebtorProfileId())) {
            // Different debtor profile: no comparison.
            return null;
        }
        // This returns whatever findExport gives, which the caller treats as absent when it is
        // null.
        return workspace.findExport(source.getExportId());
    }

    private static PaymentComparison compare(PaymentsWorkspace workspace, PaymentBatch batch,
                                             PaymentExportRecord source, List<PaymentFinding> warnings) {
        // Matched by beneficiary, in export order.
        Map<String, Deque<ExportedPayment>> previousByBeneficiary = new LinkedHashMap<>();
        // Each beneficiary's exported payments are queued in export order. A null beneficiary id
        // is a valid key in this map, so draft and exported payments without one are paired with
        // each other.
        for (ExportedPayment payment : source.getLines()) {
            previousByBeneficiary
                    .computeIfAbsent(payment.getBeneficiaryId(), key -> new ArrayDeque<>())
                    .add(payment);
        }

        String sourceName = source.getBatchName();
        List<PaymentComparison.Line> lines = new ArrayList<>();
        for (PaymentLine line : batch.getLines()) {
            Beneficiary beneficiary = workspace.findBeneficiary(line.getBeneficiaryId());
            Deque<ExportedPayment> previous = previousByBeneficiary.get(line.getBeneficiaryId());
            // Polling pairs the n-th draft line for a beneficiary with that beneficiary's n-th
            // exported payment. If the export paid A 100 and then A 50, and the draft pays A once,
            // that line is compared with 100, and the 50 is later reported as not included.
            ExportedPayment before = previous == null ? null : previous.poll();

            // The name comes from the live beneficiary first, then from the name stored in the
            // export, and then from a localized placeholder.
            String name = beneficiary != null ? beneficiary.getName()
                    : before != null ? before.getBeneficiaryName() : ServiceText.t("payments.review.unknownBeneficiary");

            // If a line has no exported counterpart left, it is new in this batch. Its previous
            // amount is null.
            if (before == null) {
                lines.add(new PaymentComparison.Line(PaymentComparison.Change.ADDED, line.getId(),
                        line.getBeneficiaryId(), name, null, line.getAmount(),
                        ServiceText.t("payments.review.compare.added", sourceName)));
                continue;
            }

            // If either amount cannot be parsed, difference is null. The line then counts as
            // having no amount change, and no amount warning is raised for it.
            BigDecimal difference = difference(before.getAmount(), line.getAmount());
            boolean amountChanged = difference != null && difference.signum() != 0;
            if (amountChanged) {
                amountWarning(line, name, before.getAmount(), difference, sourceName, warnings);
            }
            // Remittance is compared after trimming only. Unlike the duplicate check, letter case
            // counts here.
            boolean remittanceChanged = !trimmed(before.getRemittance()).equals(trimmed(line.getRemittance()));

            String note;
            if (amountChanged && remittanceChanged) {
                note = ServiceText.t("payments.review.compare.amountRemittance", euros(before.getAmount()),
                        euros(line.getAmount()), signedEuros(difference));
            } else if (amountChanged) {
                note = ServiceText.t("payments.review.compare.amount", euros(before.getAmount()),
                        euros(line.getAmount()), signedEuros(difference));
            } else if (remittanceChanged) {
                note = ServiceText.t("payments.review.compare.remittance");
            } else {
                note = ServiceText.t("payments.review.compare.same", sourceName);
            }
            // A line is CHANGED if its amount or remittance differs, and UNCHANGED otherwise. Its
            // note is chosen from the same two flags.
            PaymentComparison.Change change = amountChanged || remittanceChanged
                    ? PaymentComparison.Change.CHANGED : PaymentComparison.Change.UNCHANGED;
            lines.add(new PaymentComparison.Line(change, line.getId(), line.getBeneficiaryId(),
                    name, before.getAmount(), line.getAmount(), note));
        }

        // Payments of the source export not included in this new batch.
        for (Deque<ExportedPayment> leftover : previousByBeneficiary.values()) {
            // Whatever polling left in the deques was not matched by any draft line. Each of those
            // payments becomes a NOT_INCLUDED line, with one note if the beneficiary still exists
            // and another if it has been deleted.
            for (ExportedPayment before : leftover) {
                Beneficiary beneficiary = before.getBeneficiaryId() == null ? null
                        : workspace.findBeneficiary(before.getBeneficiaryId());
                lines.add(new PaymentComparison.Line(PaymentComparison.Change.NOT_INCLUDED, null,
                        before.getBeneficiaryId(),
                        beneficiary != null ? beneficiary.getName() : before.getBeneficiaryName(),
                        before.getAmount(), null,
                        beneficiary == null
                                ? ServiceText.t("payments.review.compare.notIncludedGone")
                                : ServiceText.t("payments.review.compare.notIncludedKept")));
            }
        }

        // The previous total comes from sum, which prefers the total recorded on the export. The
        // current total is recomputed from the draft lines.
        return new PaymentComparison(source.getBatchName(), source.getExecutionDate(),
                source.getLines().size(), sum(source),
                batch.getLines().size(), total(batch), lines);
    }

    private static void amountWarning(PaymentLine line, String name, String previousAmount,
                                      BigDecimal difference, String sourceName,
                                      List<PaymentFinding> warnings) {
        // This is never null here, because a non-null difference means the previous amount was
        // parsed.
        BigDecimal previous = amount(previousAmount);
        BigDecimal moved = difference.abs();
        // For 150 → 260, 110 is moved. That reaches 100 and also 75 (half of 150), so a warning is
        // added with the percentage 110 × 100 / 150 = 73.33, rounded to "+73%".
        boolean significant = moved.compareTo(LINE_CHANGE_MIN) >= 0
                && moved.compareTo(previous.multiply(LINE_CHANGE_RATIO)) >= 0;
        if (!significant) {
            return;
        }
        warnings.add(new PaymentFinding(PaymentFinding.Severity.WARNING, PaymentFinding.Kind.AMOUNT_CHANGE,
                line.getId(), ServiceText.t("payments.review.amountChange", name, euros(previousAmount),
                euros(line.getAmount()), signedEuros(difference), percent(difference, previous), sourceName)));
    }

    private static void batchWarnings(PaymentComparison comparison, PaymentExportRecord source,
                                      List<PaymentFinding> warnings) {
        String sourceName = source.getBatchName();

        // The count test needs a non-empty previous export, a move of at least 3 payments, and a
        // move of at least 20% of the previous count. An increase and a decrease are treated
        // alike.
        int countBefore = comparison.getPreviousCount();
        int countMoved = Math.abs(comparison.getCurrentCount() - countBefore);
        if (countBefore > 0 && countMoved >= BATCH_COUNT_MIN
                && BigDecimal.valueOf(countMoved)
                .compareTo(BigDecimal.valueOf(countBefore).multiply(BATCH_COUNT_RATIO)) >= 0) {
            int current = comparison.getCurrentCount();
            // The message key depends on whether the previous count is grammatically singular in
            // the current language, and the current count is passed as the pluralizing count.
            String message = I18n.language().isSingular(countBefore)
                    ? ServiceText.count("payments.review.batchCount.previousOne", current, sourceName, countBefore)
                    : ServiceText.count("payments.review.batchCount.previousOther", current, sourceName, countBefore);
            warnings.add(new PaymentFinding(PaymentFinding.Severity.WARNING,
                    PaymentFinding.Kind.BATCH_CHANGE, null, message));
        }

        BigDecimal totalBefore = comparison.getPreviousTotal();
        BigDecimal totalMoved = comparison.getTotalDifference();
        // A previous total of zero or less never triggers the total warning. Otherwise the
        // absolute difference must reach both 500 and 20% of the previous total. With a previous
        // total of 2000 and a difference of 600, the warning is added, showing "+30%".
        if (totalBefore.signum() > 0
                && totalMoved.abs().compareTo(BATCH_TOTAL_MIN) >= 0
                && totalMoved.abs().compareTo(totalBefore.multiply(BATCH_TOTAL_RATIO)) >= 0) {
            warnings.add(new PaymentFinding(PaymentFinding.Severity.WARNING,
                    PaymentFinding.Kind.BATCH_CHANGE, null,
                    ServiceText.t("payments.review.totalChange", euros(totalBefore),
                    euros(comparison.getCurrentTotal()), signedEuros(totalMoved),
                    percent(totalMoved, totalBefore), sourceName)));
        }
    }

    // --- Summary data ------------------------------------------------------

    private static List<PaymentReview.Line> reviewLines(PaymentsWorkspace workspace, PaymentBatch batch) {
        // The result has one entry per draft line, in batch order, including lines whose
        // beneficiary cannot be resolved.
        List<PaymentReview.Line> lines = new ArrayList<>();
        for (PaymentLine line : batch.getLines()) {
            Beneficiary beneficiary = line.getBeneficiaryId() == null
                    ? null : workspace.findBeneficiary(line.getBeneficiaryId());
            // An unresolved beneficiary gets the placeholder name, an empty IBAN and a null BIC.
            // Amount and remittance are passed through as entered.
            lines.add(new PaymentReview.Line(
                    line.getId(), line.getBeneficiaryId(),
                    beneficiary == null ? ServiceText.t("payments.review.unknownBeneficiary") : beneficiary.getName(),
                    beneficiary == null ? "" : beneficiary.getIban(),
                    beneficiary == null ? null : beneficiary.getBic(),
                    line.getAmount(), line.getRemittance()));
        }
        return lines;
    }

    /**
     * This counts lines, not beneficiaries, so two lines to one beneficiary without a BIC count as
     * 2. Unresolved beneficiaries are not counted.
     */
    private static int paymentsWithoutBic(PaymentsWorkspace workspace, PaymentBatch batch) {
        int count = 0;
        for (PaymentLine line : batch.getLines()) {
            Beneficiary beneficiary = line.getBeneficiaryId() == null
                    ? null : workspace.findBeneficiary(line.getBeneficiaryId());
            // A BIC that is only whitespace counts as missing, because normalization removes all
            // whitespace.
            if (beneficiary != null && normalized(beneficiary.getBic()).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the id of the first line in batch order that pays the beneficiary.
     */
    private static String firstLineOf(PaymentBatch batch, String beneficiaryId) {
        for (PaymentLine line : batch.getLines()) {
            if (beneficiaryId.equals(line.getBeneficiaryId())) {
                return line.getId();
            }
        }
        // Returns null when no line carries that beneficiary id; the finding is then attached to
        // no line.
        return null;
    }

    // --- Helpers -----------------------------------------------------------

    static boolean sameAccount(String left, String right) {
        // Two null or blank values count as the same account.
        return normalized(left).equals(normalized(right));
    }

    static String normalized(String value) {
        // Removes every whitespace character, not just leading and trailing ones, and uppercases
        // with the root locale so that the result does not depend on the default locale.
        return value == null ? "" : value.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    private static String groupedIban(String iban) {
        // The IBAN is normalized before grouping, so spaces in the input do not move the group
        // boundaries.
        String iban20 = normalized(iban);
        StringBuilder grouped = new StringBuilder();
        // Groups of four, separated by single spaces, with a shorter last group. "ab12 345678"
        // becomes "AB12 3456 78". A null IBAN gives an empty string.
        for (int i = 0; i < iban20.length(); i += 4) {
            grouped.append(grouped.length() == 0 ? "" : " ").append(iban20, i, Math.min(iban20.length(), i + 4));
        }
        return grouped.toString();
    }

    private static String bic(String bic) {
        String value = normalized(bic);
        // A null or blank BIC is shown as the localized no-BIC text rather than as an empty
        // string.
        return value.isEmpty() ? ServiceText.t("payments.review.noBic") : value;
    }

    private static String date(long epochMillis) {
        // Converts the timestamp to a calendar day in the server's default time zone. The same
        // export can therefore show a different day on machines set to different zones.
        return ServiceText.date(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    private static PaymentFinding guidance(String message) {
        return new PaymentFinding(PaymentFinding.Severity.INFO, PaymentFinding.Kind.GUIDANCE, null, message);
    }

    private static BigDecimal total(PaymentBatch batch) {
        // Starts at 0.00 so that an empty batch totals to two decimals. Lines with missing or
        // unparsable amounts are skipped without any notice.
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (PaymentLine line : batch.getLines()) {
            BigDecimal amount = amount(line.getAmount());
            if (amount != null) {
                total = total.add(amount);
            }
        }
        return total;
    }

    private static BigDecimal sum(PaymentExportRecord record) {
        // Uses the export's recorded total whenever it parses, and adds up the line amounts only
        // as a fallback.
        BigDecimal total = amount(record.getTotalAmount());
        if (total != null) {
            return total;
        }
        total = BigDecimal.ZERO.setScale(2);
        for (ExportedPayment payment : record.getLines()) {
            BigDecimal amount = amount(payment.getAmount());
            if (amount != null) {
                total = total.add(amount);
            }
        }
        return total;
    }

    private static String amountKey(String amount) {
        BigDecimal value = amount(amount);
        // Uses stripTrailingZeros, so "12.50" and "12.5" share the key "12.5". toPlainString
        // avoids exponent form, so 100 gives "100". Unparsable text is kept as it is, and null
        // becomes "null".
        return value == null ? String.valueOf(amount) : value.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal difference(String before, String after) {
        BigDecimal previous = amount(before);
        BigDecimal current = amount(after);
        if (previous == null || current == null) {
            return null;
        }
        // A positive result means the amount went up: 150 → 260 gives +110.
        return current.subtract(previous);
    }

    private static BigDecimal amount(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            // Surrounding spaces are tolerated. Any text BigDecimal rejects yields null instead of
            // an exception.
            return new BigDecimal(raw.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static String euros(String raw) {
        BigDecimal amount = amount(raw);
        // Text that does not parse is shown as it is, and null appears as "null".
        return amount == null ? String.valueOf(raw) : euros(amount);
    }

    static String euros(BigDecimal amount) {
        return HumanReadableMoneyFormatter.format(amount, "EUR", I18n.language());
    }

    static String signedEuros(BigDecimal amount) {
        // Only positive amounts get an explicit "+". Zero and negative amounts get no prefix here.
        return (amount.signum() > 0 ? "+" : "") + euros(amount);
    }

    private static String percent(BigDecimal moved, BigDecimal base) {
        // Rounds to a whole percent, with halves rounded up: 110 over 150 gives 73.33, shown as
        // "+73%".
        BigDecimal ratio = moved.multiply(new BigDecimal("100")).divide(base, 0, RoundingMode.HALF_UP);
        return (ratio.signum() > 0 ? "+" : "") + ratio.toPlainString() + "%";
    }

    private static String trimmed(String value) {
        // null is treated as an empty string, so a missing remittance and a blank one compare
        // equal.
        return value == null ? "" : value.trim();
    }
}
