/*
 * Holds the complete result of reviewing one payment batch: batch and debtor identity, execution
 * date, PAIN version, total, the lines, a comparison with a source batch, detected bank-detail
 * changes and the findings. Every list is copied into an unmodifiable list at construction, and
 * the element types have only final fields. The query methods derive gates from the stored data.
 * hasErrors looks for ERROR findings, and requiresDuplicateAcknowledgement looks for
 * POSSIBLE_DUPLICATE warnings. requiresBankDetailConfirmation and bankDetailConfirmationKeys read
 * the BankDetailChange entries.
 */
package com.brirelio.pro.payments.review;

import com.brirelio.model.PainVersion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Résultat complet de l'analyse d'un lot de paiements. */
public final class PaymentReview {
    private final String batchId;
    private final String batchName;
    private final long batchUpdatedAt;
    private final String companyProfileName;
    private final String debtorName;
    private final String debtorIban;
    private final String executionDate;
    private final PainVersion version;
    /**
     * The total is stored as passed in and never recomputed from the line amounts, which stay
     * strings.
     */
    private final BigDecimal total;
    private final List<Line> lines;
    private final PaymentComparison comparison;
    private final List<BankDetailChange> bankDetailChanges;
    private final List<PaymentFinding> findings;

    PaymentReview(String batchId, String batchName, long batchUpdatedAt,
            String companyProfileName, String debtorName, String debtorIban,
            String executionDate, PainVersion version, BigDecimal total, List<Line> lines,
            PaymentComparison comparison, List<BankDetailChange> bankDetailChanges,
            List<PaymentFinding> findings) {
        this.batchId = batchId;
        this.batchName = batchName;
        this.batchUpdatedAt = batchUpdatedAt;
        this.companyProfileName = companyProfileName;
        this.debtorName = debtorName;
        this.debtorIban = debtorIban;
        this.executionDate = executionDate;
        this.version = version;
        this.total = total;
        // Copies are taken so later changes to the caller's lists cannot alter the review.
        this.lines = Collections.unmodifiableList(new ArrayList<Line>(lines));
        this.comparison = comparison;
        this.bankDetailChanges = Collections.unmodifiableList(
                new ArrayList<BankDetailChange>(bankDetailChanges));
        this.findings = Collections.unmodifiableList(
                new ArrayList<PaymentFinding>(findings));
    }

    public String getBatchId() {
        return batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    public long getBatchUpdatedAt() {
        return batchUpdatedAt;
    }

    public String getCompanyProfileName() {
        return companyProfileName;
    }

    public String getDebtorName() {
        return debtorName;
    }

    public String getDebtorIban() {
        return debtorIban;
    }

    public String getExecutionDate() {
        return executionDate;
    }

    public PainVersion getVersion() {
        return version;
    }

    /**
     * Derived from the line list, so it always matches getLines().size().
     */
    public int getPaymentCount() {
        return lines.size();
    }

    public BigDecimal getTotal() {
        return total;
    }

    public List<Line> getLines() {
        return lines;
    }

    public PaymentComparison getComparison() {
        return comparison;
    }

    public List<BankDetailChange> getBankDetailChanges() {
        return bankDetailChanges;
    }

    public List<PaymentFinding> getFindings() {
        return findings;
    }

    /**
     * Returns a new list on each call, in finding order, with only the findings of exactly that
     * severity.
     */
    public List<PaymentFinding> findings(PaymentFinding.Severity severity) {
        List<PaymentFinding> selected = new ArrayList<PaymentFinding>();
        for (PaymentFinding finding : findings) {
            if (finding.getSeverity() == severity) {
                selected.add(finding);
            }
        }
        return selected;
    }

    /**
     * True as soon as any finding has ERROR severity, whatever its kind.
     */
    public boolean hasErrors() {
        return !findings(PaymentFinding.Severity.ERROR).isEmpty();
    }

    /**
     * Only duplicates reported as WARNING count here. A POSSIBLE_DUPLICATE at ERROR level is
     * already caught by hasErrors, and one at INFO level needs nothing.
     */
    public boolean requiresDuplicateAcknowledgement() {
        for (PaymentFinding finding : findings) {
            if (finding.getKind() == PaymentFinding.Kind.POSSIBLE_DUPLICATE
                    && finding.getSeverity() == PaymentFinding.Severity.WARNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any recorded change needs confirmation, whether the IBAN, the BIC or both differ.
     */
    public boolean requiresBankDetailConfirmation() {
        return !bankDetailChanges.isEmpty();
    }

    /**
     * Keys go into a new HashSet, so two changes for the same beneficiary with the same current
     * IBAN and BIC, found in two different exports, collapse into one key. The set's iteration
     * order is not defined.
     */
    public Set<String> bankDetailConfirmationKeys() {
        Set<String> keys = new HashSet<String>();
        for (BankDetailChange change : bankDetailChanges) {
            keys.add(change.getConfirmationKey());
        }
        return keys;
    }

    /**
     * One payment as it stands in the reviewed batch. The amount stays a string, unparsed, like
     * the amounts in PaymentComparison.Line.
     */
    public static final class Line {
        private final String lineId;
        private final String beneficiaryId;
        private final String beneficiaryName;
        private final String iban;
        private final String bic;
        private final String amount;
        private final String remittance;

        Line(String lineId, String beneficiaryId, String beneficiaryName, String iban,
                String bic, String amount, String remittance) {
            this.lineId = lineId;
            this.beneficiaryId = beneficiaryId;
            this.beneficiaryName = beneficiaryName;
            this.iban = iban;
            this.bic = bic;
            this.amount = amount;
            this.remittance = remittance;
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

        public String getIban() {
            return iban;
        }

        public String getBic() {
            return bic;
        }

        public String getAmount() {
            return amount;
        }

        public String getRemittance() {
            return remittance;
        }
    }
}
