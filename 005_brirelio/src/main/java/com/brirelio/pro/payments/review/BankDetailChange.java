/*
 * Records one beneficiary whose current IBAN or BIC differs from what an earlier export used,
 * together with the export where that older value appears. The object is immutable and built
 * inside the review package. Its change flags and its confirmation key rely on
 * PaymentReviewer.sameAccount and PaymentReviewer.normalized. PaymentReview gathers these keys
 * into the set that must be confirmed before going on.
 */
package com.brirelio.pro.payments.review;

/** Changement d'IBAN ou de BIC détecté entre la liste vivante et l'historique. */
public final class BankDetailChange {
    private final String beneficiaryId;
    private final String beneficiaryName;
    private final String previousIban;
    private final String previousBic;
    private final String currentIban;
    private final String currentBic;
    private final String exportId;
    private final String exportBatchName;
    private final long exportedAt;

    BankDetailChange(String beneficiaryId, String beneficiaryName, String previousIban,
            String previousBic, String currentIban, String currentBic, String exportId,
            String exportBatchName, long exportedAt) {
        this.beneficiaryId = beneficiaryId;
        this.beneficiaryName = beneficiaryName;
        this.previousIban = previousIban;
        this.previousBic = previousBic;
        this.currentIban = currentIban;
        this.currentBic = currentBic;
        this.exportId = exportId;
        this.exportBatchName = exportBatchName;
        this.exportedAt = exportedAt;
    }

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getPreviousIban() {
        return previousIban;
    }

    public String getPreviousBic() {
        return previousBic;
    }

    public String getCurrentIban() {
        return currentIban;
    }

    public String getCurrentBic() {
        return currentBic;
    }

    public String getExportId() {
        return exportId;
    }

    public String getExportBatchName() {
        return exportBatchName;
    }

    public long getExportedAt() {
        return exportedAt;
    }

    /**
     * Both flags can be true at once. IBAN and BIC are compared through the same
     * PaymentReviewer.sameAccount check.
     */
    public boolean isIbanChanged() {
        return !PaymentReviewer.sameAccount(previousIban, currentIban);
    }

    public boolean isBicChanged() {
        return !PaymentReviewer.sameAccount(previousBic, currentBic);
    }

    /**
     * Only the beneficiary id and the normalized current IBAN and BIC go into the key, joined by
     * "|". Previous details and export id are left out, so the same current details for one
     * beneficiary give one key across exports, while any new change to the details gives a new
     * key. A null id is concatenated as the text "null".
     */
    public String getConfirmationKey() {
        return beneficiaryId + "|" + PaymentReviewer.normalized(currentIban) + "|"
                + PaymentReviewer.normalized(currentBic);
    }
}
