package com.brirelio.pro.profile;

/**
 * A reusable stored identity (creditor or debtor) that a payment operation can apply to fill its
 * forms.
 */
public interface PaymentProfile {

    String getId();

    String getName();

    /**
     * In the shown profiles, create sets this from System.currentTimeMillis.
     */
    long getCreatedAt();

    long getUpdatedAt();
}
