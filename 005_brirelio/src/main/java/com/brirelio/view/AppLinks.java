package com.brirelio.view;

import com.brirelio.i18n.I18n;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The website URLs the application points at, kept in one place.
 * {@link #go(Topic)} builds the /go/{slug}/ address the application opens.
 */
public final class AppLinks {

    /** Product website. */
    public static final String WEBSITE = "https://sepa-tool.example";

    /** Publisher's company site. */
    public static final String COMPANY = "https://publisher.example";

    /** Published privacy policy. */
    public static final String PRIVACY = "https://sepa-tool.example/privacy";

    /** Support mailbox. */
    public static final String CONTACT = "mailto:contact@sepa-tool.example";

    /** "Check for updates" downloads page. */
    public static final String CHECK_UPDATES = "https://sepa-tool.example/download";

    /** Where "Upgrade to Pro" leads. */
    public static final String PRO = "https://sepa-tool.example/pro";

    /** Community release manifest. */
    public static final String UPDATE_MANIFEST_COMMUNITY = "https://sepa-tool.example/releases/community/latest.json";

    /** Topics reachable through the website's /go/ redirects. */
    public enum Topic {
        GUIDES("guides"),
        CSV_EXCEL("csv-excel"),
        VALIDATION_ERRORS("validation-errors"),
        RECURRING_PAYMENTS("recurring-payments"),
        FIRST_COLLECTION("first-collection"),
        SUPPORT("support");

        /**
         * The slug forms part of the URL, so renaming one changes the address that go opens.
         */
        private final String slug;

        Topic(final String slug) {
            this.slug = slug;
        }

        /** The {@code /go/{slug}/} path segment the redirect keys on. */
        public String slug() {
            return slug;
        }
    }

    private AppLinks() {
    }

    /** The redirect URL to open for a topic, in the interface language. */
    public static String go(final Topic topic) {
        // Routed through localize, so this gets a language segment for the prefixed languages.
        return localize("https://sepa-tool.example/go/" + topic.slug() + "/");
    }

    /** Prefixes a website URL with the language route when that language has one. */
    static String localize(final String url, final String language) {
        // Null counts as empty, which never matches. Trimming and lowercasing let " FR " match
        // "fr", but a tag like "fr-FR" does not match.
        final String lang = language == null ? "" : language.trim().toLowerCase(Locale.ROOT);
        // Only URLs under the site root with its trailing slash are rewritten. The bare WEBSITE
        // constant, other hosts and the mailto link pass through unchanged.
        if (url != null && PREFIXED_LANGUAGES.contains(lang)
                && url.startsWith("https://sepa-tool.example/")) {
            // The language goes right after the host and the rest keeps its leading slash. With
            // "fr", the path /privacy becomes /fr/privacy.
            return "https://sepa-tool.example/" + lang
                    + url.substring("https://sepa-tool.example".length());
        }
        return url;
    }

    /** {@link #localize(String, String)} for the active interface language. */
    public static String localize(final String url) {
        return localize(url, I18n.language().tag());
    }

    /** The languages served under their own routes. */
    static final List<String> PREFIXED_LANGUAGES =
            Collections.unmodifiableList(Arrays.asList("es", "fr", "de"));
}
