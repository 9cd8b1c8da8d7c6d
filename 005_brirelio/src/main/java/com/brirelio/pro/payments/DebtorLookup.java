package com.brirelio.pro.payments;

import com.brirelio.pro.profile.DebtorProfile;

/**
 * Resolves the debtor profile of a batch.
 */
public interface DebtorLookup {

    /**
     * PaymentDocumentBuilder.check reports a null debtor as gone rather than failing.
     */
    DebtorProfile findDebtor(String profileId);
}
