package com.brirelio.service.i18n;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.Messages;
import com.brirelio.i18n.UiLanguage;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * User-facing messages raised by the service layer, resolved from the service
 * resource bundles in the current thread's language via {@link I18n}.
 */
public final class ServiceText {

    /** Base name of the service message bundle. */
    public static final String BUNDLE = "com.brirelio.service.i18n.service";

    /** Service messages. */
    private static final Messages MESSAGES = I18n.messages(BUNDLE);

    /**
     * Static access only.
     */
    private ServiceText() {
    }

    /** Formatted message for the current thread's language. */
    public static String t(final String key, final Object... args) {
        return MESSAGES.t(key, args);
    }

    /** Message chosen by count, then formatted. */
    public static String count(final String key, final long count, final Object... args) {
        return MESSAGES.count(key, count, args);
    }

    /** {@code true} when the key exists. */
    public static boolean has(final String key) {
        return MESSAGES.has(key);
    }

    /** Messages pinned to a specific language. */
    public static Messages in(final UiLanguage language) {
        return MESSAGES.in(language);
    }

    /** A date in the current thread's language, medium format. */
    public static String date(final LocalDate date) {
        // The locale is read on each call, so the result follows the thread's language at call
        // time.
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(I18n.locale()).format(date);
    }

    /** {@link #date(LocalDate)} for an ISO date string; the raw string when unparsable. */
    public static String date(final String isoDate) {
        try {
            // Only ISO text parses, yyyy-MM-dd. Null or a localized date falls into the catch and
            // is returned unchanged, so null yields null.
            return date(LocalDate.parse(isoDate));
        } catch (final RuntimeException e) {
            return isoDate;
        }
    }
}
