package com.brirelio.view;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.UiLanguage;

import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * Stores and applies the UI language chosen in {@link LanguageDialog}. The chosen language is
 * applied to {@link I18n} at startup; {@link LanguageDialog} only saves the choice and nudges
 * the user to restart.
 *
 * <p>The choice is persisted under the {@value #NODE}/{@value #KEY} keys of the
 * {@link Preferences} node provided by {@link AppEdition}. A {@code sepa.ui.language} system
 * property overrides the stored choice for one run, without being saved back.</p>
 *
 * <p>{@code sepa.ui.pseudo} enables pseudo-localization for the whole run, independent of the
 * resolved language.</p>
 */
public final class LanguageSettings {

    /** System property that forces the UI language for one run, without saving a choice — see class javadoc. */
    public static final String LANGUAGE_PROPERTY = "sepa.ui.language";

    /** System property that turns pseudo-localization on for the run — see class javadoc. */
    public static final String PSEUDO_PROPERTY = "sepa.ui.pseudo";

    /** Preference node name, obtained from {@link AppEdition} — see class javadoc. */
    static final String NODE = "ui";

    /** Preference key for the chosen language's {@link UiLanguage#tag() tag} — see class javadoc. */
    static final String KEY = "language";

    private LanguageSettings() {
    }

    /**
     * Resolves the language to apply this startup from the override property, the stored choice
     * and the system display locale, applies it to {@link I18n} and returns it. Call before any
     * view renders translated text.
     */
    public static UiLanguage applyAtStartup() {
        // Boolean.getBoolean is true only for the text "true" in any case; an absent property
        // gives false. The system locale is the DISPLAY category, not FORMAT.
        return applyAtStartup(node(), System.getProperty(LANGUAGE_PROPERTY),
                Locale.getDefault(Locale.Category.DISPLAY), Boolean.getBoolean(PSEUDO_PROPERTY));
    }

    /** Seam for tests — see {@link #applyAtStartup()}. */
    static UiLanguage applyAtStartup(Preferences preferences, String override, Locale system, boolean pseudo) {
        UiLanguage language = UiLanguage.resolve(override, storedTag(preferences), system);
        // Pseudo-localization is set after the language and independently of it.
        I18n.setLanguage(language);
        I18n.setPseudoLocalization(pseudo);
        // Swing's own texts (file chooser, option pane buttons) follow the language too.
        JComponent.setDefaultLocale(language.locale());
        return language;
    }

    /**
     * The language currently saved as the user's choice, or {@link I18n#language()}, the
     * language the app is running in right now, when no valid choice is stored.
     */
    public static UiLanguage chosenLanguage() {
        return chosenLanguage(node());
    }

    /** Seam for tests — see {@link #chosenLanguage()}. */
    static UiLanguage chosenLanguage(Preferences preferences) {
        // Only the stored tag is read here; the override property is ignored. Under an override,
        // the dialog shows the saved choice, or the running language if none is saved.
        UiLanguage stored = UiLanguage.fromTag(storedTag(preferences));
        return stored != null ? stored : I18n.language();
    }

    /** Saves {@code language} as the user's choice for future startups — see class javadoc. */
    public static void saveChoice(UiLanguage language) {
        saveChoice(node(), language);
    }

    /** Seam for tests — see {@link #saveChoice(UiLanguage)}. */
    static void saveChoice(Preferences preferences, UiLanguage language) {
        // A null node (preferences refused by security) or a null language silently saves nothing.
        if (preferences == null || language == null) {
            return;
        }
        try {
            preferences.put(KEY, language.tag());
            // flush() writes to the backing store now, instead of whenever the store decides. A
            // failure here only loses the choice.
            preferences.flush();
        } catch (BackingStoreException | IllegalStateException | SecurityException ignored) {
            // The choice just won't persist; not worth failing over.
        }
    }

    private static String storedTag(Preferences preferences) {
        if (preferences == null) {
            return null;
        }
        try {
            // An absent key yields null. A node that was removed throws IllegalStateException,
            // which is also treated as "nothing stored".
            return preferences.get(KEY, null);
        } catch (IllegalStateException | SecurityException e) {
            return null;
        }
    }

    private static Preferences node() {
        try {
            // Every caller accepts a null node and treats it as having no preferences.
            return AppEdition.preferences(NODE);
        } catch (SecurityException e) {
            return null;
        }
    }
}
