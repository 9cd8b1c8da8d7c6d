package com.brirelio.pro.collections.imports;

/**
 * One line of a collection: the only part of an amounts import it can change.
 */
public final class AmountImportLine {

    private final String mandateId;
    private final String amount;
    private final String remittance;
    /** Opted out lines stay in the collection and are left alone by the import. */
    private final boolean included;

    public AmountImportLine(String mandateId, String amount, String remittance,
                            boolean included) {
        this.mandateId = mandateId;
        this.amount = amount;
        this.remittance = remittance;
        this.included = included;
    }

    public String getMandateId() {
        return mandateId;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemittance() {
        return remittance;
    }

    /**
     * Whether the line takes part in the collection. Excluded lines are never
     * updated by an import.
     */
    public boolean isIncluded() {
        return included;
    }

    /** What was seen when the plan was built, compared again at confirmation. */
    String signature() {
        return mandateId + '\u0000' + amount + '\u0000' + remittance + '\u0000' + included;
    }
}
