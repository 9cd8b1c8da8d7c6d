package com.brirelio.pro.payments.ui;

import com.brirelio.pro.profile.DebtorProfile;

import java.util.List;

/**
 * Choosing the active debtor, resolved alone: {@link #resolve resolve} knows
 * nothing of Swing; the caller keeps the result.
 */
final class DebtorSelection {

    private final DebtorProfile selected;
    private final String toStore;

    private DebtorSelection(final DebtorProfile selected, final String toStore) {
        this.selected = selected;
        this.toStore = toStore;
    }

    /**
     * Chooses among {@code profiles} the debtor shown by the selector under
     * {@code shownId}, or, when nothing is shown, the one under
     * {@code storedId}. When neither is found, the first profile wins.
     *
     * <p>The result changes nothing by itself: it only indicates the id to
     * store if the choice differs from {@code storedId}. On an empty list,
     * neither profile nor new value.</p>
     */
    static DebtorSelection resolve(final List<DebtorProfile> profiles,
                                   final String shownId, final String storedId) {
        if (profiles.isEmpty()) {
            return new DebtorSelection(null, null);
        }
        // A shown id takes precedence even when no profile has it: the choice then falls to the
        // first profile, not to storedId.
        DebtorProfile wanted = find(profiles, shownId != null ? shownId : storedId);
        if (wanted == null) {
            wanted = profiles.get(0);
        }
        // Example: stored "a" but only "b" left gives profile "b" with "b" to store; stored "a"
        // still present gives "a" and null.
        return new DebtorSelection(wanted,
                wanted.getId().equals(storedId) ? null : wanted.getId());
    }

    private static DebtorProfile find(final List<DebtorProfile> profiles, final String id) {
        if (id == null) {
            return null;
        }
        for (final DebtorProfile profile : profiles) {
            if (id.equals(profile.getId())) {
                return profile;
            }
        }
        return null;
    }

    /** @return the chosen profile, or {@code null} if no debtor was configured. */
    DebtorProfile selected() {
        return selected;
    }

    /** @return the id to store, or {@code null} when the stored one was kept. */
    String toStore() {
        return toStore;
    }
}
