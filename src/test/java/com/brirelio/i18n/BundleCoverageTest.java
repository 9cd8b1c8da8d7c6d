package com.brirelio.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** Each translated bundle holds exactly the keys of its English bundle, and plurals follow each language's rule. */
class BundleCoverageTest {

    private static final List<String> BUNDLES = List.of("com.brirelio.view.i18n.ui",
            "com.brirelio.service.i18n.service", "com.brirelio.generator.i18n.generator",
            "com.brirelio.model.i18n.model");

    private static Properties load(String baseName, String suffix) throws IOException {
        try (InputStream in = BundleCoverageTest.class.getClassLoader()
                .getResourceAsStream(baseName.replace('.', '/') + suffix + ".properties")) {
            if (in == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties;
        }
    }

    /** The translated languages whose bundles are present. */
    private static List<UiLanguage> translated() throws IOException {
        List<UiLanguage> languages = new ArrayList<>();
        for (UiLanguage language : UiLanguage.values()) {
            if (language != UiLanguage.ENGLISH && load(BUNDLES.get(0), "_" + language.tag()) != null) {
                languages.add(language);
            }
        }
        return languages;
    }

    @Test
    void translationsHoldTheEnglishKeys() throws IOException {
        List<UiLanguage> languages = translated();
        assertFalse(languages.isEmpty(), "no translated bundle found");
        for (UiLanguage language : languages) {
            for (String bundle : BUNDLES) {
                Properties translation = load(bundle, "_" + language.tag());
                assertTrue(translation != null, bundle + "_" + language.tag() + " is missing");
                Set<String> english = load(bundle, "").stringPropertyNames();
                Set<String> missing = new TreeSet<>(english);
                missing.removeAll(translation.stringPropertyNames());
                assertEquals(Set.of(), missing, bundle + "_" + language.tag() + " lacks keys");
                Set<String> extra = new TreeSet<>(translation.stringPropertyNames());
                extra.removeAll(english);
                assertEquals(Set.of(), extra, bundle + "_" + language.tag() + " holds keys English lacks");
            }
        }
    }

    @Test
    void countPicksEachLanguagesPluralForm() throws IOException {
        Messages ui = I18n.messages("com.brirelio.view.i18n.ui");
        List<UiLanguage> languages = translated();
        languages.add(UiLanguage.ENGLISH);
        for (UiLanguage language : languages) {
            Messages messages = ui.in(language);
            String one = messages.t("restore.count.mandates.one", 7);
            String other = messages.t("restore.count.mandates.other", 7);
            assertNotEquals(one, other, language + ": singular and plural read the same");
            for (long n : new long[] {0, 1, 2, 21}) {
                boolean singular = n == 1 || (n == 0 && language == UiLanguage.FRENCH);
                String expected = messages.t("restore.count.mandates." + (singular ? "one" : "other"), n);
                assertEquals(expected, messages.count("restore.count.mandates", n), language + ", " + n);
            }
        }
        assertEquals("0 mandat", ui.in(UiLanguage.FRENCH).count("restore.count.mandates", 0));
        assertEquals("0 mandates", ui.in(UiLanguage.ENGLISH).count("restore.count.mandates", 0));
    }
}
