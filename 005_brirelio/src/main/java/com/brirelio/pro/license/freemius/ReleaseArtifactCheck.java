package com.brirelio.pro.license.freemius;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Guards the artifact that ships, not just the machine building it.
 *
 * <p>The artifact is inspected: the embedded environment must match the expected one, the main class must be the
 * application's, and no developer-only or test-only entry may be bundled.
 */
final class ReleaseArtifactCheck {

    static final String MAIN_CLASS = "com.brirelio.generator.Generator";
    static final String ENVIRONMENT_ENTRY =
            "com/brirelio/pro/license/freemius/license-environment.properties";
    static final String PREFERENCES_FACTORY_SERVICE =
            "META-INF/services/java.util.prefs.PreferencesFactory";

    private ReleaseArtifactCheck() {
    }

    /**
     * Everything wrong with an artifact's contents. Pure, so every rule can be exercised with a synthetic listing.
     *
     * @return the problems; empty when the artifact may ship.
     */
    static List<String> problems(final Collection<String> entryNames, final String mainClass,
                                 final String embeddedEnvironment, final FreemiusConfig.Mode expected) {
        final List<String> problems = new ArrayList<>();

        // An entry without an environment key counts as missing, the same as an absent entry.
        if (!entryNames.contains(ENVIRONMENT_ENTRY) || embeddedEnvironment == null) {
            problems.add("embedded licensing environment " + ENVIRONMENT_ENTRY + " is missing");
        } else if (!expected.name().equalsIgnoreCase(embeddedEnvironment.trim())) {
            problems.add("embedded licensing environment is '" + embeddedEnvironment.trim()
                    + "', expected '" + expected.name().toLowerCase(Locale.ROOT) + "'");
        }

        // A missing manifest or Main-Class attribute fails this check instead of throwing;
        // surrounding whitespace on the attribute is tolerated.
        if (!MAIN_CLASS.equals(mainClass == null ? null : mainClass.trim())) {
            problems.add("Main-Class is '" + mainClass + "', expected " + MAIN_CLASS);
        }

        // Each offending entry is reported on its own, so a bundle of test classes lists every
        // one.
        for (final String entry : entryNames) {
            final String reason = developerOnlyReason(entry);
            if (reason != null) {
                problems.add(reason + ": " + entry);
            }
        }
        return problems;
    }

    /**
     * Why an entry has no business in a shipped artifact, or {@code null} when it is unremarkable.
     *
     * <p>Flags a bundled {@code Preferences} factory redirection, anything under {@code com/brirelio/dev/}, and classes
     * of our own packages whose outer name looks test-only.
     */
    private static String developerOnlyReason(final String entry) {
        // Checked before the package filter because this service file lives outside our own
        // packages.
        if (PREFERENCES_FACTORY_SERVICE.equals(entry)) {
            return "Preferences store redirection service is bundled";
        }
        if (!entry.startsWith("com/brirelio/")) {
            // Only our own packages are checked.
            return null;
        }
        if (entry.startsWith("com/brirelio/dev/")) {
            return "developer tooling is bundled";
        }
        if (!entry.endsWith(".class")) {
            return null;
        }
        // Example: "com/brirelio/x/FakeClock$1.class" gives simple name "FakeClock$1" and outer
        // name "FakeClock", so nested and anonymous classes of a test-only class are flagged too.
        final String simpleName = entry.substring(entry.lastIndexOf('/') + 1, entry.length() - ".class".length());
        final int nested = simpleName.indexOf('$');
        final String outer = nested < 0 ? simpleName : simpleName.substring(0, nested);
        // Case-sensitive: "LicenseTest" and "LicenseTests" are flagged, "TestLicense" is not;
        // "Harness" and "Sandbox" match anywhere in the outer name.
        if (outer.startsWith("Fake") || outer.contains("Harness") || outer.contains("Sandbox")
                || outer.endsWith("Test") || outer.endsWith("Tests")) {
            return "test-only class is bundled";
        }
        return null;
    }

    /** Reads a jar and applies {@link #problems}. */
    static List<String> inspect(final Path jar, final FreemiusConfig.Mode expected) throws IOException {
        // The jar is closed on return and on failure; an IOException reaches the caller, which
        // reports the jar as unreadable.
        try (JarFile file = new JarFile(jar.toFile())) {
            final List<String> names = new ArrayList<>();
            for (final Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                names.add(entries.nextElement().getName());
            }

            final Manifest manifest = file.getManifest();
            final String mainClass = manifest == null ? null
                    : manifest.getMainAttributes().getValue("Main-Class");

            // Stays null when the entry is absent or has no environment key; problems reports both
            // as missing.
            String environment = null;
            final JarEntry entry = file.getJarEntry(ENVIRONMENT_ENTRY);
            if (entry != null) {
                try (InputStream in = file.getInputStream(entry)) {
                    final Properties properties = new Properties();
                    properties.load(in);
                    environment = properties.getProperty("environment");
                }
            }
            return problems(names, mainClass, environment, expected);
        }
    }
}
