/*
 * Holds one direct debit mandate: the creditor profile and customer it links, the debtor's bank
 * details, scheme, status, default amount and remittance, and creation and update times. No
 * setters are shown, so a change goes through revised, which builds a new object and leaves this
 * one as it was. The revised copy keeps the identity fields and the original creation time, and
 * takes new values for everything else.
 */
package com.brirelio.pro.collections.model;

import com.brirelio.model.dd.DirectDebitScheme;

public final class Mandate {

    private String id;
    private String creditorProfileId;
    private String customerId;
    private String reference;
    private String debtorIban;
    private String debtorBic;
    private String signatureDate;
    private DirectDebitScheme scheme;
    private MandateStatus status;
    private String defaultAmount;
    private String defaultRemittance;
    private long createdAt;
    private long updatedAt;

    /**
     * Leaves every field null and both timestamps at zero.
     */
    public Mandate() {
    }

    /**
     * Both timestamps take the same now value, so a fresh mandate has createdAt equal to
     * updatedAt.
     */
    public Mandate(String id, String creditorProfileId, String customerId, String reference, String debtorIban,
                   String debtorBic, String signatureDate, DirectDebitScheme scheme, MandateStatus status,
                   String defaultAmount, String defaultRemittance, long now) {
        this.id = id;
        this.creditorProfileId = creditorProfileId;
        this.customerId = customerId;
        this.reference = reference;
        this.debtorIban = debtorIban;
        this.debtorBic = debtorBic;
        this.signatureDate = signatureDate;
        this.scheme = scheme;
        this.status = status;
        this.defaultAmount = defaultAmount;
        this.defaultRemittance = defaultRemittance;
        this.createdAt = now;
        this.updatedAt = now;
    }

    /**
     * Keeps id, creditorProfileId and customerId from this mandate and replaces every other field
     * with the arguments as given, nulls included.
     */
    public Mandate revised(String reference, String debtorIban, String debtorBic, String signatureDate,
                           DirectDebitScheme scheme, MandateStatus status, String defaultAmount,
                           String defaultRemittance, long now) {
        Mandate copy = new Mandate(id, creditorProfileId, customerId, reference, debtorIban, debtorBic,
                signatureDate, scheme, status, defaultAmount, defaultRemittance, now);
        // The constructor set createdAt to now, so this restores the original creation time and
        // only updatedAt advances; for example, created at 100 and revised at 250 gives createdAt
        // 100 and updatedAt 250.
        copy.createdAt = this.createdAt;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getCreditorProfileId() {
        return creditorProfileId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getReference() {
        return reference;
    }

    public String getDebtorIban() {
        return debtorIban;
    }

    public String getDebtorBic() {
        return debtorBic;
    }

    public String getSignatureDate() {
        return signatureDate;
    }

    public DirectDebitScheme getScheme() {
        return scheme;
    }

    public MandateStatus getStatus() {
        return status;
    }

    public String getDefaultAmount() {
        return defaultAmount;
    }

    public String getDefaultRemittance() {
        return defaultRemittance;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
