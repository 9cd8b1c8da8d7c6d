package com.brirelio.pro.collections;

import com.brirelio.pro.profile.CreditorProfile;

/** Read access to one creditor profile by its id. */
public interface CreditorLookup {

    /**
     * Returns the creditor profile stored under the given id.
     */
    CreditorProfile findCreditor(String creditorProfileId);
}
