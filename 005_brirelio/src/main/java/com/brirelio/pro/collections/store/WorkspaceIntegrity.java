/*
 * Checks a parsed workspace for damage across records and returns one localized message for each
 * failing record. Records are checked in a fixed order: customers, mandates, exports, then batches
 * with their lines. One identifier set spans all of these, so an id shared by a customer and a
 * line fails on the record checked later. Mandates, lines and exported batches must resolve their
 * references through the workspace's find methods. CollectionsStore treats any non-empty result as
 * an unusable document.
 */
package com.brirelio.pro.collections.store;

import com.brirelio.pro.collections.model.BatchLine;
import com.brirelio.pro.collections.model.BatchStatus;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reference integrity that no per-record rule can see: every reference inside a
 * collection resolves, identifiers are workspace-unique, and a batch that claims to be
 * exported really points at an export record.
 */
final class WorkspaceIntegrity {

    private WorkspaceIntegrity() {
    }

    /** Returns the problems found; an empty list means the document is usable. */
    static List<String> problems(CollectionsWorkspace workspace) {
        List<String> problems = new ArrayList<>();
        Set<String> ids = new HashSet<>();

        for (Customer customer : workspace.customers()) {
            // A null entry short-circuits before any getter runs. uniqueId records the id even
            // when a later check on the same record fails.
            if (customer == null || !uniqueId(customer.getId(), ids)
                    || blank(customer.getCreditorProfileId()) || blank(customer.getName())) {
                problems.add(ServiceText.t("collections.store.integrity.customer"));
            }
        }
        for (Mandate mandate : workspace.mandates()) {
            if (mandate == null || !uniqueId(mandate.getId(), ids)
                    || blank(mandate.getCreditorProfileId()) || blank(mandate.getReference())
                    || blank(mandate.getDebtorIban()) || blank(mandate.getSignatureDate())
                    || mandate.getScheme() == null || mandate.getStatus() == null
                    || workspace.findCustomer(mandate.getCustomerId()) == null) {
                problems.add(ServiceText.t("collections.store.integrity.mandate"));
            }
        }
        for (ExportRecord record : workspace.exports()) {
            if (record == null || !uniqueId(record.getId(), ids)
                    || blank(record.getBatchId()) || record.getCreditor() == null
                    || record.getScheme() == null || record.getVersion() == null
                    || blank(record.getSha256()) || blank(record.getArchiveFileName())
                    || blank(record.getMessageId()) || record.getDestinationState() == null
                    || !isAmount(record.getTotalAmount())) {
                problems.add(ServiceText.t("collections.store.integrity.export"));
            }
        }
        for (CollectionBatch batch : workspace.batches()) {
            if (batch == null || !uniqueId(batch.getId(), ids)
                    || blank(batch.getCreditorProfileId()) || blank(batch.getName())
                    || blank(batch.getCollectionDate()) || batch.getScheme() == null
                    || batch.getVersion() == null || batch.getStatus() == null) {
                problems.add(ServiceText.t("collections.store.integrity.collection"));
                // A broken batch skips its export and line checks, so its lines add no ids to the
                // set and produce no line messages.
                continue;
            }
            // Only EXPORTED batches need an exportId that resolves; other statuses are not checked
            // against the exports.
            if (batch.getStatus() == BatchStatus.EXPORTED
                    && workspace.findExport(batch.getExportId()) == null) {
                problems.add(ServiceText.t("collections.store.integrity.exportMissing", batch.getName()));
            }
            for (BatchLine line : batch.getLines()) {
                if (line == null || !uniqueId(line.getId(), ids)
                        || (line.getSequenceType() == null && batch.getStatus() != BatchStatus.DRAFT)
                        || !isAmount(line.getAmount())
                        || workspace.findMandate(line.getMandateId()) == null) {
                    problems.add(ServiceText.t("collections.store.integrity.line", batch.getName()));
                }
            }
        }
        return problems;
    }

    /** Identifiers are workspace-wide: a duplicate is always damage. */
    private static boolean uniqueId(String id, Set<String> seen) {
        // The blank check comes first, so blank ids never enter the set. Set.add returns false on
        // a repeat, so the first record with an id passes and every later one fails.
        return !blank(id) && seen.add(id);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean isAmount(String value) {
        if (blank(value)) {
            return false;
        }
        try {
            // BigDecimal accepts forms like "12.50", "-3" and "1E2" but rejects "12,50" or a value
            // with surrounding spaces. Sign and scale are not checked here.
            new BigDecimal(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
