/*
 * Summarizes how a payment batch differs from a source batch: the count and total of each side,
 * plus one Line per payment tagged ADDED, NOT_INCLUDED, CHANGED or UNCHANGED. Package code builds
 * it, and it is immutable afterwards. getDifferences and count filter the lines by their Change
 * tag. getTotalDifference and Line.getAmountDifference both compute current minus previous.
 * Change.getLabel supplies the display text for each tag.
 */
package com.brirelio.pro.payments.review;

import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaymentComparison {
    public enum Change {
        ADDED,
        NOT_INCLUDED,
        CHANGED,
        UNCHANGED;

        /**
         * UNCHANGED is served by the default branch, so every constant gets a label.
         */
        public String getLabel() {
            switch (this) {
                case ADDED:
                    return ServiceText.t("payments.review.change.added");
                case NOT_INCLUDED:
                    return ServiceText.t("payments.review.change.notIncluded");
                case CHANGED:
                    return ServiceText.t("payments.review.change.changed");
                default:
                    return ServiceText.t("payments.review.change.unchanged");
            }
        }
    }

    private final String sourceName;
    private final String sourceExecutionDate;
    private final int previousCount;
    private final BigDecimal previousTotal;
    private final int currentCount;
    private final BigDecimal currentTotal;
    private final List<Line> lines;

    PaymentComparison(String sourceName, String sourceExecutionDate, int previousCount,
            BigDecimal previousTotal, int currentCount, BigDecimal currentTotal,
            List<Line> lines) {
        this.sourceName = sourceName;
        this.sourceExecutionDate = sourceExecutionDate;
        this.previousCount = previousCount;
        this.previousTotal = previousTotal;
        this.currentCount = currentCount;
        this.currentTotal = currentTotal;
        // Copied into an unmodifiable list, so getLines cannot change the comparison.
        this.lines = Collections.unmodifiableList(new ArrayList<Line>(lines));
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceExecutionDate() {
        return sourceExecutionDate;
    }

    public int getPreviousCount() {
        return previousCount;
    }

    public BigDecimal getPreviousTotal() {
        return previousTotal;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public BigDecimal getCurrentTotal() {
        return currentTotal;
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * The result is current minus previous, so previous 120.50 and current 100.00 give -20.50. A
     * null total on either side throws NullPointerException.
     */
    public BigDecimal getTotalDifference() {
        return currentTotal.subtract(previousTotal);
    }

    /**
     * Returns a new list on each call, in line order, holding every tag except UNCHANGED.
     */
    public List<Line> getDifferences() {
        List<Line> changed = new ArrayList<Line>();
        for (Line line : lines) {
            if (line.getChange() != Change.UNCHANGED) {
                changed.add(line);
            }
        }
        return changed;
    }

    /**
     * Counts lines by exact tag, so count(Change.ADDED) plus the other three counts equals the
     * number of lines whose tag is set.
     */
    public int count(Change change) {
        int count = 0;
        for (Line line : lines) {
            if (line.getChange() == change) {
                count++;
            }
        }
        return count;
    }

    public static final class Line {
        private final Change change;
        private final String lineId;
        private final String beneficiaryId;
        private final String beneficiaryName;
        private final String previousAmount;
        private final String currentAmount;
        private final String description;

        Line(Change change, String lineId, String beneficiaryId, String beneficiaryName,
                String previousAmount, String currentAmount, String description) {
            this.change = change;
            this.lineId = lineId;
            this.beneficiaryId = beneficiaryId;
            this.beneficiaryName = beneficiaryName;
            this.previousAmount = previousAmount;
            this.currentAmount = currentAmount;
            this.description = description;
        }

        public Change getChange() {
            return change;
        }

        public String getLineId() {
            return lineId;
        }

        public String getBeneficiaryId() {
            return beneficiaryId;
        }

        public String getBeneficiaryName() {
            return beneficiaryName;
        }

        public String getPreviousAmount() {
            return previousAmount;
        }

        public String getCurrentAmount() {
            return currentAmount;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns null when either amount string is null. Otherwise both are parsed with
         * BigDecimal, so a non-numeric string throws NumberFormatException. For example, previous
         * "100.00" and current "125.5" give 25.50.
         */
        public BigDecimal getAmountDifference() {
            if (previousAmount == null || currentAmount == null) {
                return null;
            }
            return new BigDecimal(currentAmount).subtract(new BigDecimal(previousAmount));
        }
    }
}
