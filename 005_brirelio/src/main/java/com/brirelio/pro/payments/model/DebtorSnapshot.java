package com.brirelio.pro.payments.model;

import com.brirelio.pro.profile.DebtorProfile;

/** The debtor profile as it stood when a file was exported. */
public final class DebtorSnapshot {

    private String profileId;
    private String profileName;
    private String debtorName;
    private String iban;
    private String bic;

    public DebtorSnapshot() {
    }

    public static DebtorSnapshot of(DebtorProfile profile) {
        DebtorSnapshot snapshot = new DebtorSnapshot();
        snapshot.profileId = profile.getId();
        snapshot.profileName = profile.getName();
        snapshot.debtorName = profile.getDebtorName();
        snapshot.iban = profile.getIban();
        snapshot.bic = profile.getBic();
        return snapshot;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getDebtorName() {
        return debtorName;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }
}
