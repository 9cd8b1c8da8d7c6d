package com.brirelio.service.i18n;

import com.brirelio.model.i18n.BundleMessageInterpolator;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.MessageInterpolator;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Resolves Bean Validation message codes against the service texts.
 * Validation annotations defer their text to message keys ({@code "{some.key}"}).
 * Any message that is not a single known service key falls through to the
 * bundle interpolator, so built-in messages keep working unchanged.
 */
public final class ServiceMessageInterpolator implements MessageInterpolator {

    /** A complete message code made of dotted keys. */
    private static final Pattern SINGLE_KEY = Pattern.compile(
            "\\{([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+)\\}");

    /**
     * Handles every template that resolve rejects, including well-formed keys missing from the
     * service bundle.
     */
    private final MessageInterpolator fallback = new BundleMessageInterpolator();

    /** Returns a validator already wired with the service-aware interpolator. */
    public static Validator newValidator() {
        return Validation.byDefaultProvider().configure()
                .messageInterpolator(new ServiceMessageInterpolator())
                .buildValidatorFactory()
                .getValidator();
    }

    @Override
    public String interpolate(final String messageTemplate, final Context context) {
        final String text = resolve(messageTemplate);
        // A service key is looked up first and returned as is, with no parameter substitution.
        // Only a rejected template reaches the fallback.
        return text != null ? text : fallback.interpolate(messageTemplate, context);
    }

    @Override
    public String interpolate(final String messageTemplate, final Context context, final Locale locale) {
        final String text = resolve(messageTemplate);
        return text != null ? text : fallback.interpolate(messageTemplate, context, locale);
    }

    /** The service text for a single-key code, or {@code null} when it is not one. */
    private static String resolve(final String template) {
        // A null template is never treated as a key and goes to the fallback.
        if (template == null) {
            return null;
        }
        final Matcher m = SINGLE_KEY.matcher(template);
        // matches() needs the whole template. "{party.name}" resolves to key party.name.
        // "{required}" has no dot, and "Name {a.b}" has text outside the braces, so neither
        // matches.
        return m.matches() && ServiceText.has(m.group(1)) ? ServiceText.t(m.group(1)) : null;
    }
}
