package com.brirelio.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Lookups in one message bundle, in the running language or in a pinned one. A text is formatted
 * with {@link MessageFormat} only when arguments are given (then an apostrophe is written
 * {@code ''}). A key that is missing in every bundle yields the key itself.
 */
public final class Messages {

    private static final ResourceBundle.Control NO_FALLBACK =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private final String baseName;
    /** {@code null} follows {@link I18n#language()}. */
    private final UiLanguage pinned;

    Messages(String baseName, UiLanguage pinned) {
        this.baseName = baseName;
        this.pinned = pinned;
    }

    private UiLanguage language() {
        return pinned != null ? pinned : I18n.language();
    }

    private ResourceBundle bundle() {
        return ResourceBundle.getBundle(baseName, language().locale(), Messages.class.getClassLoader(), NO_FALLBACK);
    }

    public String t(String key, Object... args) {
        String text;
        try {
            text = bundle().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        if (args != null && args.length > 0) {
            text = new MessageFormat(text, language().locale()).format(args);
        }
        return I18n.pseudoLocalization() ? pseudo(text) : text;
    }

    /**
     * The {@code key.one} or {@code key.other} text chosen by {@code count}, with the count as
     * argument {0} and {@code args} after it.
     */
    public String count(String key, long count, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = count;
        System.arraycopy(args, 0, all, 1, args.length);
        return t(key + (language().isSingular(count) ? ".one" : ".other"), all);
    }

    public boolean has(String key) {
        try {
            return bundle().containsKey(key);
        } catch (MissingResourceException e) {
            return false;
        }
    }

    /** The same bundle pinned to {@code language}. */
    public Messages in(UiLanguage language) {
        return new Messages(baseName, language);
    }

    /** Accents the letters and brackets the text, so untranslated or cut texts stand out. */
    private static String pseudo(String text) {
        StringBuilder out = new StringBuilder("[");
        for (char c : text.toCharArray()) {
            int i = "aeiouAEIOU".indexOf(c);
            out.append(i < 0 ? c : "àéîõüÀÉÎÕÜ".charAt(i));
        }
        return out.append("]").toString();
    }
}
