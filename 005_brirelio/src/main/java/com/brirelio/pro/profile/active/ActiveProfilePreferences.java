package com.brirelio.pro.profile.active;

import com.brirelio.pro.mapping.PaymentKind;

import java.util.prefs.Preferences;

/** The id of the active profile of each payment kind, kept in the user's preferences. */
public class ActiveProfilePreferences {

    /** @return the active profile id of {@code kind}, or null */
    public String get(PaymentKind kind) {
        return node().get(key(kind), null);
    }

    public void set(PaymentKind kind, String profileId) {
        node().put(key(kind), profileId);
    }

    public void clear(PaymentKind kind) {
        node().remove(key(kind));
    }

    private static Preferences node() {
        return Preferences.userNodeForPackage(ActiveProfilePreferences.class);
    }

    private static String key(PaymentKind kind) {
        return "active." + kind.name();
    }
}
