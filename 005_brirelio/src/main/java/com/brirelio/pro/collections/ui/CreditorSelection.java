package com.brirelio.pro.collections.ui;

import com.brirelio.pro.profile.CreditorProfile;

import java.util.List;

/**
 * How the creditor selection is restored from a current or remembered id.
 * An id is an identity, not a position: if the creditor it designates is no
 * longer in the list, no other one is picked in its place.
 */
final class CreditorSelection {

    private final CreditorProfile selected;
    private final boolean missing;

    private CreditorSelection(CreditorProfile selected, boolean missing) {
        this.selected = selected;
        this.missing = missing;
    }

    /**
     * The creditor to show: the current id wins over the remembered one, the
     * first profile is only a fallback when neither id is set, and a creditor
     * that has disappeared is never silently replaced — the caller must say so
     * instead.
     */
    static CreditorSelection resolve(List<CreditorProfile> profiles, String currentId, String rememberedId) {
        // A non-null current id wins even when it matches nothing; the remembered id is then not
        // tried.
        String wanted = currentId != null ? currentId : rememberedId;
        if (wanted == null) {
            // The first profile is used only when neither id is set; an empty list gives no
            // selection and is not reported as missing.
            return new CreditorSelection(profiles.isEmpty() ? null : profiles.get(0), false);
        }
        for (CreditorProfile profile : profiles) {
            if (wanted.equals(profile.getId())) {
                return new CreditorSelection(profile, false);
            }
        }
        // No profile matches: nothing is selected, even if other profiles remain, so the caller
        // can report the creditor as gone.
        return new CreditorSelection(null, true);
    }

    /** The creditor to select, or null to leave nothing selected. */
    CreditorProfile selected() {
        return selected;
    }

    /** True when a creditor was chosen earlier but no longer exists. */
    boolean missing() {
        return missing;
    }
}
