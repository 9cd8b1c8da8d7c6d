package com.brirelio.pro.collections.imports;

import com.brirelio.pro.collections.Amounts;
import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The classification of an amounts file: what confirming it would change and
 * what it would not.
 *
 * <p>Built by {@link AmountImportPlanner} from the file and the current
 * collection; applied by {@link #applyTo}. Only included lines of the collection
 * are touched.
 */
public final class AmountImportPlan {

    /** Message used when the collection changed since the plan was built. */
    public static String staleMessage() {
        return ServiceText.t("collections.amountImport.stale");
    }

    /**
     * Every file row in file order, whatever its kind, including rows that can never be applied.
     */
    private final List<AmountImportRow> rows;
    /** What was seen when the plan was built, compared again at confirmation. */
    private final List<String> basis;
    /** The collection as preview saw it, for the totals. */
    private final List<AmountImportLine> lines;
    private final int missingFromFile;

    AmountImportPlan(List<AmountImportRow> rows, List<AmountImportLine> lines,
                     int missingFromFile) {
        // The caller's lists are copied, so later changes to them do not alter the plan or its
        // totals.
        this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
        this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
        // Taken from the lines seen at build time. applyTo compares it with the lines at
        // confirmation, so a change to any line's mandate, amount, remittance or included flag, or
        // to their count or order, makes the plan stale.
        this.basis = signatures(lines);
        this.missingFromFile = missingFromFile;
    }

    /** Every line of the file, in file order, whatever it classified as. */
    public List<AmountImportRow> getRows() {
        return rows;
    }

    /** Included lines the file never mentioned. */
    public int getMissingFromFile() {
        return missingFromFile;
    }

    public int getIncludedCount() {
        int count = 0;
        for (AmountImportLine line : lines) {
            if (line.isIncluded()) {
                count++;
            }
        }
        return count;
    }

    public int count(AmountImportRow.Kind kind) {
        int count = 0;
        for (AmountImportRow row : rows) {
            if (row.getKind() == kind) {
                count++;
            }
        }
        return count;
    }

    public Map<AmountImportRow.Kind, Integer> counts() {
        Map<AmountImportRow.Kind, Integer> counts =
                new EnumMap<>(AmountImportRow.Kind.class);
        for (AmountImportRow.Kind kind : AmountImportRow.Kind.values()) {
            counts.put(kind, count(kind));
        }
        return counts;
    }

    /**
     * The collection's total as it stands.
     *
     * @return the total, or {@code null} when a stored amount is not a number
     */
    public BigDecimal getTotalBefore() {
        // The before total is the after total with nothing accepted, so both read amounts the same
        // way and both give null on an unreadable amount.
        return totalAfter(Collections.<Integer>emptySet());
    }

    /** The collection's total if exactly {@code acceptedRows} were applied. */
    public BigDecimal totalAfter(Set<Integer> acceptedRows) {
        Map<String, AmountImportRow> updates = acceptedUpdates(acceptedRows);
        BigDecimal total = BigDecimal.ZERO;
        for (AmountImportLine line : lines) {
            // Excluded lines count towards neither total.
            if (!line.isIncluded()) {
                continue;
            }
            AmountImportRow update = updates.get(line.getMandateId());
            // Only the amount matters for the total; an accepted row's remittance plays no part
            // here.
            String amount = update != null ? update.amount : line.getAmount();
            try {
                total = total.add(new BigDecimal(Amounts.canonical(amount)));
            } catch (IllegalArgumentException e) {
                // One unreadable amount makes the whole total unknown rather than a partial sum:
                // lines "10.00" and "abc" give null, not 10.00.
                return null;
            }
        }
        return total;
    }

    /**
     * The lines changed by the accepted rows, keyed by mandate id, in the
     * collection's own order.
     *
     * @param currentLines the collection as it stands at confirmation
     * @throws IllegalArgumentException when {@code acceptedRows} names a row that
     *         is not an amount update, or one that is not in this plan
     * @throws IllegalStateException    when the collection is not the one this
     *         plan was built against
     */
    public Map<String, AmountImportLine> applyTo(List<AmountImportLine> currentLines,
                                                 Set<Integer> acceptedRows) {
        // Checked before the accepted rows, so a stale plan fails with IllegalStateException even
        // when the selection is also wrong.
        if (!basis.equals(signatures(currentLines))) {
            throw new IllegalStateException(staleMessage());
        }

        Map<String, AmountImportRow> updates = acceptedUpdates(acceptedRows);

        // Keeps the collection's order; lines with no accepted update are left out of the result.
        Map<String, AmountImportLine> changed = new LinkedHashMap<>();
        for (AmountImportLine line : currentLines) {
            AmountImportRow update = updates.get(line.getMandateId());
            if (update != null) {
                // A row without a remittance keeps the line's current one.
                String remittance = update.remittance != null
                        ? update.remittance : line.getRemittance();
                // The included flag comes from the current line; only the amount and the
                // remittance can change.
                changed.put(line.getMandateId(), new AmountImportLine(
                        line.getMandateId(), update.amount, remittance, line.isIncluded()));
            }
        }
        return changed;
    }

    /**
     * The accepted rows as updates keyed by mandate id; every accepted row must be
     * an update in this plan.
     */
    private Map<String, AmountImportRow> acceptedUpdates(Set<Integer> acceptedRows) {
        Map<String, AmountImportRow> updates = new LinkedHashMap<>();
        Set<Integer> found = new HashSet<>();
        for (AmountImportRow row : rows) {
            // acceptedRows holds file row numbers, not positions in this list.
            if (!acceptedRows.contains(row.getRowNumber())) {
                continue;
            }
            // One accepted row that is not an update rejects the whole selection; nothing is
            // partly accepted.
            if (!row.isUpdate()) {
                throw new IllegalArgumentException(ServiceText.t(
                        "collections.amountImport.rowNotUpdate",
                        String.valueOf(row.getRowNumber())));
            }
            // Duplicate rows never become updates, so each mandate id has at most one row here.
            updates.put(row.mandateId, row);
            found.add(row.getRowNumber());
        }
        // Rejects row numbers that match no row of this plan. An empty selection passes and gives
        // no updates.
        if (!found.containsAll(acceptedRows)) {
            throw new IllegalArgumentException(ServiceText.t("imports.rowsNotInPreview"));
        }
        return updates;
    }

    /**
     * A signature per line, enough to tell whether the collection changed since
     * the plan was built.
     */
    private static List<String> signatures(List<AmountImportLine> lines) {
        // Kept in line order, so the same lines in another order compare as different.
        List<String> signatures = new ArrayList<>();
        for (AmountImportLine line : lines) {
            signatures.add(line.signature());
        }
        return signatures;
    }
}
