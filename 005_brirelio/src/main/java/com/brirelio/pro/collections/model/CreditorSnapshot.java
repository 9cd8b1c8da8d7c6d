package com.brirelio.pro.collections.model;

import com.brirelio.pro.profile.CreditorProfile;

/** The creditor profile as it stood when a file was exported. */
public final class CreditorSnapshot {

    private String profileId;
    private String profileName;
    private String creditorName;
    private String iban;
    private String bic;
    private String creditorId;

    public CreditorSnapshot() {
    }

    public static CreditorSnapshot of(CreditorProfile profile) {
        CreditorSnapshot snapshot = new CreditorSnapshot();
        snapshot.profileId = profile.getId();
        snapshot.profileName = profile.getName();
        snapshot.creditorName = profile.getCreditorName();
        snapshot.iban = profile.getIban();
        snapshot.bic = profile.getBic();
        snapshot.creditorId = profile.getCreditorId();
        return snapshot;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getCreditorName() {
        return creditorName;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    public String getCreditorId() {
        return creditorId;
    }
}
