package com.brirelio.generator.i18n;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.Messages;

/**
 * Messages of the generator (generation results, reports, XML tools), resolved from the
 * generator resource bundles in the current thread's language via {@link I18n}.
 */
public final class GeneratorText {

    /** Base name of the generator message bundle. */
    public static final String BUNDLE = "com.brirelio.generator.i18n.generator";

    private static final Messages MESSAGES = I18n.messages(BUNDLE);

    private GeneratorText() {
    }

    /** Formatted message for the current thread's language. */
    public static String t(final String key, final Object... args) {
        return MESSAGES.t(key, args);
    }

    /** Message chosen by count, then formatted. */
    public static String count(final String key, final long count, final Object... args) {
        return MESSAGES.count(key, count, args);
    }
}
