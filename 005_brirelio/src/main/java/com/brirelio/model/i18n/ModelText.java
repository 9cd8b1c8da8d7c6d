package com.brirelio.model.i18n;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.Messages;

/**
 * Messages of the model layer (validation texts), resolved from the model resource bundles in
 * the current thread's language via {@link I18n}.
 */
public final class ModelText {

    /** Base name of the model message bundle. */
    public static final String BUNDLE = "com.brirelio.model.i18n.model";

    private static final Messages MESSAGES = I18n.messages(BUNDLE);

    private ModelText() {
    }

    /** Formatted message for the current thread's language. */
    public static String t(final String key, final Object... args) {
        return MESSAGES.t(key, args);
    }

    /** {@code true} when the key exists. */
    public static boolean has(final String key) {
        return MESSAGES.has(key);
    }
}
