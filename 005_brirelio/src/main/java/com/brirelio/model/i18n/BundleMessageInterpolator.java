package com.brirelio.model.i18n;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.MessageInterpolator;

import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;

/**
 * Bean Validation interpolator reading the {@code {key}} codes of the model annotations from the
 * model bundle ({@link ModelText}); what is left ({@code {max}}, {@code ${validatedValue}}, the
 * built-in messages) goes to Hibernate Validator's own interpolator.
 */
public final class BundleMessageInterpolator implements MessageInterpolator {

    private static final Pattern KEY = Pattern.compile("\\{([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+)\\}");

    private final MessageInterpolator fallback = new ResourceBundleMessageInterpolator();

    @Override
    public String interpolate(final String messageTemplate, final Context context) {
        return fallback.interpolate(resolve(messageTemplate), context);
    }

    @Override
    public String interpolate(final String messageTemplate, final Context context, final Locale locale) {
        return fallback.interpolate(resolve(messageTemplate), context, locale);
    }

    /** Replaces each known model key by its text; unknown keys stay for the fallback. */
    private static String resolve(final String template) {
        if (template == null) {
            return null;
        }
        Matcher m = KEY.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String replacement = ModelText.has(m.group(1)) ? ModelText.t(m.group(1)) : m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
