package com.brirelio.i18n;

import java.util.Locale;

/** The language the application runs in, and the message bundles that follow it. */
public final class I18n {

    private static volatile UiLanguage language = UiLanguage.ENGLISH;
    private static volatile boolean pseudo;

    private I18n() {
    }

    public static UiLanguage language() {
        return language;
    }

    public static Locale locale() {
        return language.locale();
    }

    /** Sets the running language; {@code null} keeps English. */
    public static void setLanguage(UiLanguage newLanguage) {
        language = newLanguage == null ? UiLanguage.ENGLISH : newLanguage;
    }

    public static void setPseudoLocalization(boolean enabled) {
        pseudo = enabled;
    }

    static boolean pseudoLocalization() {
        return pseudo;
    }

    /** Messages of the bundle {@code baseName} that follow the running language. */
    public static Messages messages(String baseName) {
        return new Messages(baseName, null);
    }
}
