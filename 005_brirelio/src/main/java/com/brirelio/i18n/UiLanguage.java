package com.brirelio.i18n;

import java.util.Locale;

/** The languages the user interface can run in, each with its tag and its own name. */
public enum UiLanguage {
    ENGLISH("en", "English"),
    FRENCH("fr", "Français"),
    GERMAN("de", "Deutsch"),
    SPANISH("es", "Español");

    private final String tag;
    private final String endonym;

    UiLanguage(String tag, String endonym) {
        this.tag = tag;
        this.endonym = endonym;
    }

    /** The BCP 47 language tag, e.g. {@code "fr"}. */
    public String tag() {
        return tag;
    }

    /** The language's name in itself, e.g. {@code "Deutsch"}. */
    public String endonym() {
        return endonym;
    }

    public Locale locale() {
        return Locale.forLanguageTag(tag);
    }

    /** Whether {@code count} takes the singular form: 0 and 1 in French, only 1 elsewhere. */
    public boolean isSingular(long count) {
        return this == FRENCH ? count == 0 || count == 1 : count == 1;
    }

    /** The language of a tag such as {@code "de"} or {@code "de-AT"}; {@code null} when none matches. */
    public static UiLanguage fromTag(String tag) {
        if (tag == null || tag.isBlank()) {
            return null;
        }
        String language = Locale.forLanguageTag(tag.trim().replace('_', '-')).getLanguage();
        for (UiLanguage candidate : values()) {
            if (candidate.tag.equals(language)) {
                return candidate;
            }
        }
        return null;
    }

    /** The override when valid, else the stored choice, else the system's language, else English. */
    public static UiLanguage resolve(String override, String stored, Locale system) {
        UiLanguage language = fromTag(override);
        if (language == null) {
            language = fromTag(stored);
        }
        if (language == null && system != null) {
            language = fromTag(system.toLanguageTag());
        }
        return language == null ? ENGLISH : language;
    }
}
