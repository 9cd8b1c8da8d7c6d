package com.brirelio.model.dd;

import com.opencsv.bean.CsvBindByName;
import com.brirelio.model.ValidAmount;
import com.brirelio.model.ValidBic;
import com.brirelio.model.ValidIban;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

/**
 * A single SEPA Direct Debit collection row, one per debtor.
 *
 * <ul>
 * <li>{@code name} (mandatory): debtor name, at most 70 characters.</li>
 * <li>{@code IBAN} (mandatory): valid IBAN.</li>
 * <li>{@code BIC} (optional): valid BIC when provided.</li>
 * <li>{@code amount} (mandatory): valid amount.</li>
 * <li>{@code information} (optional): remittance information, at most 140 characters.</li>
 * <li>{@code end_to_end_id} (mandatory): end-to-end identifier, at most 35 characters.</li>
 * <li>{@code mandate_id} (mandatory): mandate identifier, at most 35 characters.</li>
 * <li>{@code mandate_signature_date} (mandatory): mandate signature date.</li>
 * <li>{@code sequence_type} (mandatory): SEPA Direct Debit sequence type.</li>
 * </ul>
 */
public class DirectDebitTransactionInformation {

    /** Debtor name (maps to the CSV "name" column). */
    @CsvBindByName(column = "name")
    @NotBlank(message = "{validation.directDebit.debtorName.mandatory}")
    @Size(max = 70, message = "{validation.directDebit.debtorName.tooLong}")
    private String debtorName;

    /** Debtor IBAN (maps to the CSV "IBAN" column). */
    @CsvBindByName(column = "IBAN")
    @NotBlank(message = "{validation.directDebit.debtorIban.mandatory}")
    @ValidIban
    private String debtorIban;

    /** Debtor BIC (maps to the CSV "BIC" column). Optional. */
    @CsvBindByName(column = "BIC")
    @ValidBic
    private String debtorBic;

    /** Amount (maps to the CSV "amount" column). */
    @CsvBindByName(column = "amount")
    @NotBlank(message = "{validation.transaction.amount.mandatory}")
    @ValidAmount
    private String amount;

    /** End-to-end identifier (maps to the CSV "end_to_end_id" column). */
    @CsvBindByName(column = "end_to_end_id")
    @NotBlank(message = "{validation.directDebit.endToEndId.mandatory}")
    @Size(max = 35, message = "{validation.directDebit.endToEndId.tooLong}")
    private String endToEndId;

    /** Remittance information, optional (maps to the CSV "information" column). */
    @CsvBindByName(column = "information")
    @Size(max = 140, message = "{validation.directDebit.remittanceInformation.tooLong}")
    private String remittanceInformation;

    /** Mandate identifier (maps to the CSV "mandate_id" column). */
    @CsvBindByName(column = "mandate_id")
    @NotBlank(message = "{validation.directDebit.mandateId.mandatory}")
    @Size(max = 35, message = "{validation.directDebit.mandateId.tooLong}")
    private String mandateId;

    /** Mandate signature date, mandatory (maps to the CSV "mandate_signature_date" column). */
    @CsvBindByName(column = "mandate_signature_date")
    @NotBlank(message = "{validation.directDebit.mandateSignatureDate.mandatory}")
    @ValidMandateSignatureDate
    private String mandateSignatureDate;

    /** SEPA Direct Debit sequence type, mandatory (maps to the CSV "sequence_type" column). */
    @CsvBindByName(column = "sequence_type")
    @NotBlank(message = "{validation.directDebit.sequenceType.mandatory}")
    @ValidSequenceType
    private String sequenceType;

    /**
     * All fields hold the raw CSV text. The setters accept anything, including null, and checks
     * run only through the validation annotations.
     */
    public String getDebtorName() {
        return debtorName;
    }

    public void setDebtorName(String debtorName) {
        this.debtorName = debtorName;
    }

    public String getDebtorIban() {
        return debtorIban;
    }

    public void setDebtorIban(String debtorIban) {
        this.debtorIban = debtorIban;
    }

    public String getDebtorBic() {
        return debtorBic;
    }

    public void setDebtorBic(String debtorBic) {
        this.debtorBic = debtorBic;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEndToEndId() {
        return endToEndId;
    }

    public void setEndToEndId(String endToEndId) {
        this.endToEndId = endToEndId;
    }

    public String getRemittanceInformation() {
        return remittanceInformation;
    }

    /**
     * Remittance information is optional. The only limit is 140 characters.
     */
    public void setRemittanceInformation(String remittanceInformation) {
        this.remittanceInformation = remittanceInformation;
    }

    public String getMandateId() {
        return mandateId;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }

    public String getMandateSignatureDate() {
        return mandateSignatureDate;
    }

    /**
     * The raw text is kept. MandateCollectionDateRule parses it again itself and skips values it
     * cannot parse.
     */
    public void setMandateSignatureDate(String mandateSignatureDate) {
        this.mandateSignatureDate = mandateSignatureDate;
    }

    /**
     * This returns the raw input. Use sequenceType() for the parsed value.
     */
    public String getSequenceType() {
        return sequenceType;
    }

    public void setSequenceType(String sequenceType) {
        this.sequenceType = sequenceType;
    }

    /**
     * @return the parsed {@link SequenceType}, or null when the raw input is unknown.
     */
    public SequenceType sequenceType() {
        // The value is parsed on every call, so it follows the latest setter call. Null means the
        // text is not a known sequence type, which @ValidSequenceType reports.
        return SequenceType.fromCode(sequenceType);
    }
}
