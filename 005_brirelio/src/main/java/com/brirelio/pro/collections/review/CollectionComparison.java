/*
 * Holds the result of comparing the current batch with a previous collection. It stores a row
 * count and a total for each side, plus a list of rows, and tags each row with a Change. The
 * package-private constructor copies the rows into a read-only list, and the query methods then
 * scan that list on every call. Row amounts are kept as text and are turned into BigDecimal only
 * when a difference is requested.
 */
package com.brirelio.pro.collections.review;

import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Row-based comparison between the current collection and a previous one.
 */
public final class CollectionComparison {

    public enum Change {
        ADDED,
        NOT_INCLUDED,
        CHANGED,
        UNCHANGED;

        /**
         * Each constant maps to its own ServiceText key, so the label is resolved in the active
         * language each time it is called, not cached.
         */
        public String getLabel() {
            switch (this) {
                case ADDED: return ServiceText.t("collections.review.change.added");
                case NOT_INCLUDED: return ServiceText.t("collections.review.change.notIncluded");
                case CHANGED: return ServiceText.t("collections.review.change.changed");
                // The default branch serves UNCHANGED and would also catch any constant not listed
                // above.
                default: return ServiceText.t("collections.review.change.unchanged");
            }
        }
    }

    private final String sourceName;
    private final String sourceCollectionDate;
    private final int previousCount;
    private final BigDecimal previousTotal;
    private final int currentCount;
    private final BigDecimal currentTotal;
    private final List<Line> lines;

    CollectionComparison(String sourceName, String sourceCollectionDate, int previousCount, BigDecimal previousTotal,
                         int currentCount, BigDecimal currentTotal, List<Line> lines) {
        this.sourceName = sourceName;
        this.sourceCollectionDate = sourceCollectionDate;
        this.previousCount = previousCount;
        this.previousTotal = previousTotal;
        this.currentCount = currentCount;
        this.currentTotal = currentTotal;
        // Copying before wrapping means later edits to the caller's list do not show here, and
        // callers of getLines cannot modify it; a null list throws NullPointerException.
        this.lines = Collections.unmodifiableList(new ArrayList<Line>(lines));
    }

    public String getSourceName() { return sourceName; }

    public String getSourceCollectionDate() { return sourceCollectionDate; }

    public int getPreviousCount() { return previousCount; }

    public BigDecimal getPreviousTotal() { return previousTotal; }

    public int getCurrentCount() { return currentCount; }

    /**
     * getTotalDifference subtracts previousTotal from this: current 120.50 and previous 100.00
     * give 20.50, while a null total on either side throws.
     */
    public BigDecimal getCurrentTotal() { return currentTotal; }

    public List<Line> getLines() { return lines; }

    /** The current total minus the previous total. */
    public BigDecimal getTotalDifference() { return currentTotal.subtract(previousTotal); }

    /** Rows whose change is anything other than {@link Change#UNCHANGED}. */
    public List<Line> getDifferences() {
        // A new, modifiable list is built on each call, so callers may change it without touching
        // the stored rows; row order is kept.
        List<Line> result = new ArrayList<Line>();
        for (Line line : lines) {
            if (line.getChange() != Change.UNCHANGED) {
                result.add(line);
            }
        }
        return result;
    }

    /** Number of rows with the given change. */
    public int count(Change change) {
        int result = 0;
        for (Line line : lines) {
            // Enum identity comparison; passing null counts rows whose change is null.
            if (line.getChange() == change) {
                result++;
            }
        }
        return result;
    }

    public static final class Line {

        /**
         * Each row is one mandate line, with the amount on each side kept as decimal text.
         */
        private final Change change;
        private final String lineId;
        private final String mandateId;
        private final String customerName;
        private final String mandateReference;
        private final String previousAmount;
        private final String currentAmount;
        private final String description;

        Line(Change change, String lineId, String mandateId, String customerName, String mandateReference,
             String previousAmount, String currentAmount, String description) {
            this.change = change;
            this.lineId = lineId;
            this.mandateId = mandateId;
            this.customerName = customerName;
            this.mandateReference = mandateReference;
            this.previousAmount = previousAmount;
            this.currentAmount = currentAmount;
            this.description = description;
        }

        public Change getChange() { return change; }

        public String getLineId() { return lineId; }

        public String getMandateId() { return mandateId; }

        public String getCustomerName() { return customerName; }

        public String getMandateReference() { return mandateReference; }

        public String getPreviousAmount() { return previousAmount; }

        public String getCurrentAmount() { return currentAmount; }

        public String getDescription() { return description; }

        /** The signed amount variation, or {@code null} when either side carries no amount. */
        public BigDecimal getAmountDifference() {
            // When either side is missing, no difference is computed and the result is null rather
            // than zero.
            if (previousAmount == null || currentAmount == null) {
                return null;
            }
            // Both strings are parsed on every call: previous "10.00" and current "12.5" give
            // 2.50, since the result takes the larger scale; text that is not numeric throws
            // NumberFormatException.
            return new BigDecimal(currentAmount).subtract(new BigDecimal(previousAmount));
        }
    }
}
