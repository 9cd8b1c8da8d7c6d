/*
 * Checks a deserialised payments workspace for coherence and returns one localized message per
 * failing entity. It walks beneficiaries, then export records, then batches with their lines,
 * testing each with the small predicates below. A single identifier set is shared across all four
 * kinds, so the order of the walk decides which duplicate is reported. PaymentsStore treats any
 * returned problem as an unreadable file and shows only the first message.
 */
package com.brirelio.pro.payments.store;

import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.ExportedPayment;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentBatchStatus;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Referential coherence checks for a Payments Workspace: unique identifiers
 * across beneficiaries, export records, batches and lines, required fields,
 * amount and date formats, and references between batches, exports and
 * beneficiaries.
 *
 * <p>A value that deserialises but is absurd — a line that references no
 * beneficiary, a duplicate identifier, an incomplete export record — is
 * reported as a problem instead of being accepted.</p>
 */
final class PaymentsIntegrity {

    private PaymentsIntegrity() {
    }

    /** Returns the problems found, empty when the workspace is coherent. */
    static List<String> problems(PaymentsWorkspace workspace) {
        List<String> problems = new ArrayList<>();
        // Shared by every kind: if a beneficiary and a line both use the same id, the beneficiary
        // registers it first and the line is reported.
        Set<String> ids = new HashSet<>();
        for (Beneficiary beneficiary : workspace.beneficiaries()) {
            // Short-circuiting means a null entity is reported without touching the set. The id is
            // recorded before the other fields are checked, so it stays taken even when the entity
            // fails.
            if (beneficiary == null || !uniqueId(beneficiary.getId(), ids)
                    || blank(beneficiary.getName()) || blank(beneficiary.getIban())
                    || !optionalAmount(beneficiary.getDefaultAmount())) {
                problems.add(ServiceText.t("payments.store.integrity.beneficiary"));
            }
        }
        for (PaymentExportRecord record : workspace.exports()) {
            // Only the record's own fields and its line snapshots are checked here; its batch id
            // is not matched against any batch.
            if (record == null || !uniqueId(record.getId(), ids) || blank(record.getBatchId())
                    || record.getDebtor() == null || record.getVersion() == null
                    || !isDate(record.getExecutionDate()) || blank(record.getSha256())
                    || !plainFileName(record.getArchiveFileName())
                    || blank(record.getMessageId()) || record.getDestinationState() == null
                    || !isAmount(record.getTotalAmount()) || !completeSnapshots(record)) {
                problems.add(ServiceText.t("payments.store.integrity.export"));
            }
        }
        for (PaymentBatch batch : workspace.batches()) {
            if (batch == null || !uniqueId(batch.getId(), ids) || blank(batch.getDebtorProfileId())
                    || blank(batch.getName()) || !isDate(batch.getExecutionDate())
                    || batch.getVersion() == null || batch.getStatus() == null) {
                problems.add(ServiceText.t("payments.store.integrity.batch"));
                // An incoherent batch skips its lines entirely, so their ids never enter the set
                // and they are not reported separately.
                continue;
            }
            // An exported batch must point at an export record that exists in this workspace.
            if (batch.getStatus() == PaymentBatchStatus.EXPORTED
                    && (batch.getExportId() == null
                            || workspace.findExport(batch.getExportId()) == null)) {
                problems.add(ServiceText.t("payments.store.integrity.exportMissing",
                        batch.getName()));
            }
            for (PaymentLine line : batch.getLines()) {
                if (line == null || !uniqueId(line.getId(), ids) || blank(line.getBeneficiaryId())
                        || !isAmount(line.getAmount())
                        || (batch.getStatus() == PaymentBatchStatus.DRAFT
                            && workspace.findBeneficiary(line.getBeneficiaryId()) == null)) {
                    problems.add(ServiceText.t("payments.store.integrity.line", batch.getName()));
                }
            }
        }
        return problems;
    }

    /**
     * Fails on the first bad snapshot. An export with no lines passes.
     */
    private static boolean completeSnapshots(PaymentExportRecord record) {
        for (ExportedPayment payment : record.getLines()) {
            if (payment == null || blank(payment.getLineId()) || blank(payment.getBeneficiaryName())
                    || blank(payment.getIban()) || !isAmount(payment.getAmount())) {
                return false;
            }
        }
        return true;
    }

    private static boolean uniqueId(String id, Set<String> seen) {
        // Blank ids fail before insertion, and add returns false for an id already seen, so each
        // id is accepted once.
        return !blank(id) && seen.add(id);
    }

    private static boolean blank(String value) {
        // Whitespace-only values count as blank.
        return value == null || value.trim().isEmpty();
    }

    /** A bare file name: no path separator or drive colon, and not a relative
     *  directory entry. */
    private static boolean plainFileName(String name) {
        // "a/b.xml", "C:x" and ".." are all rejected.
        return !blank(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
            && name.indexOf(':') < 0 && !name.equals(".") && !name.equals("..");
    }

    private static boolean isDate(String value) {
        if (blank(value)) {
            return false;
        }
        try {
            // Accepts only ISO dates (year-month-day); text such as "5/3" throws and yields false.
            LocalDate.parse(value);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** An absent amount is permitted (a default amount left empty); written it
     *  must parse. */
    private static boolean optionalAmount(String value) {
        // Only null counts as absent: an empty string reaches isAmount and fails as blank.
        return value == null || isAmount(value);
    }

    private static boolean isAmount(String value) {
        if (blank(value)) {
            return false;
        }
        try {
            // BigDecimal syntax decides validity: "12.50", "-3" and "1E3" pass, while "12,50"
            // throws and is rejected. Sign and scale are not checked.
            new BigDecimal(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
