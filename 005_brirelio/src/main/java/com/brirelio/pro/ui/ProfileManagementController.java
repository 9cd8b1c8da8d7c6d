package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.PaymentProfile;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.pro.profile.active.ProfileActivationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Glue between the profile-management dialogs and {@link ActiveProfileService}, with no
 * Swing types. Kind-specific behavior is delegated through the small
 * {@code kind == DIRECT_DEBIT} bridges below.
 */
public final class ProfileManagementController {

    private final PaymentKind kind;
    private final ActiveProfileService service;

    public ProfileManagementController(PaymentKind kind, ActiveProfileService service) {
        this.kind = kind;
        this.service = service;
    }

    public PaymentKind kind() {
        return kind;
    }

    /** Whether the profile store is readable. */
    public boolean storeReadable() {
        return service.profilesReadable();
    }

    /** Problems reported while loading saved profiles. */
    public List<String> problems() {
        return service.profileLoadProblems();
    }

    /** The profiles of this controller's {@link #kind()}. */
    public List<PaymentProfile> list() {
        // A new list each call, so callers can change it without affecting the service's lists.
        List<PaymentProfile> out = new ArrayList<>();
        if (kind == PaymentKind.DIRECT_DEBIT) {
            out.addAll(service.listCreditorProfiles());
        } else {
            out.addAll(service.listDebtorProfiles());
        }
        return out;
    }

    /** The active profile of this controller's {@link #kind()}, or {@code null}. */
    public PaymentProfile active() {
        // As in every bridge here, any kind other than DIRECT_DEBIT is handled as debtor.
        return kind == PaymentKind.DIRECT_DEBIT ? service.resolveActiveCreditor()
                : service.resolveActiveDebtor();
    }

    public String activeId() {
        PaymentProfile active = active();
        // Null when this kind has no active profile.
        return active == null ? null : active.getId();
    }

    /** Saves (add) or replaces (edit) a profile of this controller's {@link #kind()}. */
    public PaymentProfile save(PaymentProfile draft) throws IOException {
        if (kind == PaymentKind.DIRECT_DEBIT) {
            // The draft's type must match the kind, or the cast throws ClassCastException.
            return service.saveCreditor((CreditorProfile) draft);
        } else {
            return service.saveDebtor((DebtorProfile) draft);
        }
    }

    /**
     * Activates the given profile only when this kind has no active profile yet.
     * Returns whether activation happened.
     */
    public boolean activateIfNoneActive(String profileId) throws ProfileActivationException {
        // Any active profile of this kind, even a different one, blocks activation.
        if (activeId() != null) {
            return false;
        }
        activateInternal(profileId);
        return true;
    }

    /**
     * If the given profile is the active one, activates it again so the edited values take
     * effect. Returns whether this happened.
     */
    public boolean rematerializeIfActive(String profileId) throws ProfileActivationException {
        // A null id returns false. Calling equals on profileId also gives false when nothing is
        // active.
        if (profileId == null || !profileId.equals(activeId())) {
            return false;
        }
        activateInternal(profileId);
        return true;
    }

    /** Activates the given profile. */
    public void activate(String profileId) throws ProfileActivationException {
        // Activates even if the profile is already active.
        activateInternal(profileId);
    }

    /** Deletes a profile; returns the service's result. */
    public boolean delete(String profileId) throws IOException {
        if (kind == PaymentKind.DIRECT_DEBIT) {
            return service.deleteCreditor(profileId);
        } else {
            return service.deleteDebtor(profileId);
        }
    }

    private void activateInternal(String profileId) throws ProfileActivationException {
        if (kind == PaymentKind.DIRECT_DEBIT) {
            service.activateCreditor(profileId);
        } else {
            service.activateDebtor(profileId);
        }
    }
}
