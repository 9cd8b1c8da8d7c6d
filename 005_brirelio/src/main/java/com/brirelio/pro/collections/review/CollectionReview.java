/*
 * Holds an immutable review of one direct debit batch. It records the batch and creditor identity,
 * collection date, scheme and version, the total, the payment lines, a comparison and the review
 * findings. The package-private constructor copies lines and findings into read-only lists, and
 * the comparison reference is stored as passed. The payment count is derived from the line list,
 * while the total is taken as given. The finding queries rescan the findings list on every call,
 * so results always reflect the stored findings.
 */
package com.brirelio.pro.collections.review;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.model.dd.SequenceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable review of one direct debit batch.
 */
public final class CollectionReview {

    private final String batchId;
    private final String batchName;
    private final long batchUpdatedAt;
    private final String creditorProfileName;
    private final String creditorName;
    private final String creditorId;
    private final String creditorIban;
    private final String collectionDate;
    private final DirectDebitScheme scheme;
    private final DirectDebitVersion version;
    /**
     * The total is passed in and is not recomputed from or checked against the line amounts.
     */
    private final BigDecimal total;
    private final List<Line> lines;
    private final CollectionComparison comparison;
    private final List<ReviewFinding> findings;

    CollectionReview(String batchId, String batchName, long batchUpdatedAt, String creditorProfileName,
                     String creditorName, String creditorId, String creditorIban, String collectionDate,
                     DirectDebitScheme scheme, DirectDebitVersion version, BigDecimal total, List<Line> lines,
                     CollectionComparison comparison, List<ReviewFinding> findings) {
        this.batchId = batchId;
        this.batchName = batchName;
        this.batchUpdatedAt = batchUpdatedAt;
        this.creditorProfileName = creditorProfileName;
        this.creditorName = creditorName;
        this.creditorId = creditorId;
        this.creditorIban = creditorIban;
        this.collectionDate = collectionDate;
        this.scheme = scheme;
        this.version = version;
        this.total = total;
        // The list is copied, so later changes to the caller's list have no effect here; a null
        // list throws NullPointerException.
        this.lines = Collections.unmodifiableList(new ArrayList<Line>(lines));
        this.comparison = comparison;
        // The same copy-then-wrap rule applies to findings, so their order is preserved and they
        // are read-only afterwards.
        this.findings = Collections.unmodifiableList(new ArrayList<ReviewFinding>(findings));
    }

    public String getBatchId() { return batchId; }

    public String getBatchName() { return batchName; }

    public long getBatchUpdatedAt() { return batchUpdatedAt; }

    public String getCreditorProfileName() { return creditorProfileName; }

    public String getCreditorName() { return creditorName; }

    public String getCreditorId() { return creditorId; }

    public String getCreditorIban() { return creditorIban; }

    public String getCollectionDate() { return collectionDate; }

    public DirectDebitScheme getScheme() { return scheme; }

    public DirectDebitVersion getVersion() { return version; }

    /**
     * Derived from the number of lines, so three lines give 3 even if the total says otherwise.
     */
    public int getPaymentCount() { return lines.size(); }

    public BigDecimal getTotal() { return total; }

    public List<Line> getLines() { return lines; }

    public CollectionComparison getComparison() { return comparison; }

    public List<ReviewFinding> getFindings() { return findings; }

    /** Findings of a given severity. */
    public List<ReviewFinding> findings(ReviewFinding.Severity severity) {
        // Returns a fresh list on each call, keeping the original order of the findings; a
        // severity that no finding has gives an empty list.
        List<ReviewFinding> result = new ArrayList<ReviewFinding>();
        for (ReviewFinding finding : findings) {
            if (finding.getSeverity() == severity) {
                result.add(finding);
            }
        }
        return result;
    }

    /** {@code true} when at least one finding is an error. */
    public boolean hasErrors() {
        // Builds the full filtered list before testing it, so one ERROR among several warnings
        // gives true, and an empty findings list gives false.
        return !findings(ReviewFinding.Severity.ERROR).isEmpty();
    }

    /** {@code true} when at least one finding is a possible duplicate. */
    public boolean requiresDuplicateAcknowledgement() {
        // Stops at the first POSSIBLE_DUPLICATE finding whatever its severity, so a duplicate
        // finding with warning severity still requires acknowledgement.
        for (ReviewFinding finding : findings) {
            if (finding.getKind() == ReviewFinding.Kind.POSSIBLE_DUPLICATE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The collected data for one batch line.
     */
    public static final class Line {

        /**
         * Each line holds the data of one payment, tied to a mandate and a debtor account.
         */
        private final String lineId;
        private final String mandateId;
        private final String customerName;
        private final String mandateReference;
        private final String debtorIban;
        /**
         * The amount is kept as text exactly as given; nothing here parses or validates it.
         */
        private final String amount;
        private final SequenceType sequenceType;
        private final String remittance;

        Line(String lineId, String mandateId, String customerName, String mandateReference, String debtorIban,
             String amount, SequenceType sequenceType, String remittance) {
            this.lineId = lineId;
            this.mandateId = mandateId;
            this.customerName = customerName;
            this.mandateReference = mandateReference;
            this.debtorIban = debtorIban;
            this.amount = amount;
            this.sequenceType = sequenceType;
            this.remittance = remittance;
        }

        public String getLineId() { return lineId; }

        public String getMandateId() { return mandateId; }

        public String getCustomerName() { return customerName; }

        public String getMandateReference() { return mandateReference; }

        public String getDebtorIban() { return debtorIban; }

        public String getAmount() { return amount; }

        public SequenceType getSequenceType() { return sequenceType; }

        public String getRemittance() { return remittance; }
    }
}
