/*
 * Checks that the packaged jar this class runs from carries the expected licensing environment and
 * is fit to ship, and gathers every problem into one list before reporting. main takes the
 * expected mode from the first argument and compares it with the configuration's active mode. When
 * live is expected, it adds the production-value checks. It then finds the jar this class was
 * loaded from and passes it to ReleaseArtifactCheck.inspect, prints a summary, and returns
 * normally only when the list is empty.
 */
package com.brirelio.pro.license.freemius;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Offline pre-flight to run against the artifact that will be shipped.
 *
 * <p>It inspects the jar running this class rather than the caller's JVM settings: the embedded licensing
 * environment, the live configuration values and the contents of the archive. Exits with status 2 on any problem.
 */
public final class LicenseEnvironmentPreflight {

    private LicenseEnvironmentPreflight() {
    }

    public static void main(final String[] args) {
        // expectedMode exits the JVM on an unrecognised argument, so expected is never null below.
        final FreemiusConfig.Mode expected = expectedMode(args);
        final FreemiusConfig.Mode mode = FreemiusConfig.activeMode();

        final List<String> problems = new ArrayList<>();
        // The -Dsepa.license.env property is only printed further down and is never compared, so
        // setting it at launch cannot make this check pass.
        if (mode != expected) {
            problems.add("active licensing environment is " + mode + ", expected " + expected);
        }
        // Production-value checks run only when live is expected. The ids and links passed here
        // are the same literals printed in the summary, so the two must be changed together.
        if (expected == FreemiusConfig.Mode.LIVE) {
            problems.addAll(FreemiusProductionCheck.problemsForLive(mode,
                    "https://api.freemius.com/v1", 11111L, 22222L,
                    33333L, FreemiusConfig.expectedLicenseEnvironment(),
                    "https://shop.example/pro/buy/", "https://customers.freemius.com/"));
        }

        // Null means the code runs from class directories. The archive inspection is then skipped
        // and a problem is recorded, so the result is always FAILED.
        final Path jar = codeSourceJar();
        if (jar == null) {
            problems.add("not running from a packaged application jar; the artifact cannot be inspected");
        } else {
            try {
                // A read failure becomes one more problem instead of aborting, so the summary is
                // still printed.
                problems.addAll(ReleaseArtifactCheck.inspect(jar, expected));
            } catch (final IOException unreadable) {
                problems.add("cannot read " + jar + ": " + unreadable.getMessage());
            }
        }

        final String runtime = System.getProperty("sepa.license.env");
        System.out.println("SEPA Generator Pro — licensing environment preflight");
        System.out.println("  artifact    : " + (jar == null ? "(not a jar)" : jar.getFileName()));
        System.out.println("  expected    : " + expected);
        System.out.println("  environment : " + mode + " (embedded at build time)");
        System.out.println("  -Dsepa.license.env : " + (runtime == null ? "(not set)" : runtime + " (ignored)"));
        System.out.println("  store id    : 33333");
        System.out.println("  product id  : 11111");
        System.out.println("  plan id     : 22222");
        // Only the value 0 is labelled production; any other value is labelled sandbox.
        System.out.println("  license env : " + FreemiusConfig.expectedLicenseEnvironment()
                + (FreemiusConfig.expectedLicenseEnvironment() == 0 ? " (production)" : " (sandbox)"));
        System.out.println("  buy         : https://shop.example/pro/buy/");
        System.out.println("  portal      : https://customers.freemius.com/");

        // Success ends main without calling exit. Failure lists each problem in the order it was
        // added, then exits with status 2.
        if (problems.isEmpty()) {
            System.out.println("RESULT: OK — the artifact carries the " + expected + " licensing environment.");
            return;
        }
        System.out.println("RESULT: FAILED — the artifact is not acceptable:");
        for (final String problem : problems) {
            System.out.println("  - " + problem);
        }
        System.exit(2);
    }

    private static FreemiusConfig.Mode expectedMode(final String[] args) {
        if (args.length == 0) {
            return FreemiusConfig.Mode.LIVE;
        }
        // Example: " LIVE " trims and lowercases to "live". Locale.ROOT keeps the lowercasing
        // independent of the default locale.
        final String raw = args[0].trim().toLowerCase(Locale.ROOT);
        if ("live".equals(raw)) {
            return FreemiusConfig.Mode.LIVE;
        }
        if ("test".equals(raw)) {
            return FreemiusConfig.Mode.TEST;
        }
        System.out.println("RESULT: FAILED — expected environment must be 'live' or 'test' (got '" + args[0] + "').");
        System.exit(2);
        return null; // unreachable
    }

    /** The jar this code runs from, or null when run from compiled classes (preflight must target a packaged jar). */
    private static Path codeSourceJar() {
        // The code source can be null, and for compiled classes its location is a directory, which
        // isRegularFile rejects below.
        final CodeSource source = LicenseEnvironmentPreflight.class.getProtectionDomain().getCodeSource();
        final URL location = source == null ? null : source.getLocation();
        if (location == null) {
            return null;
        }
        try {
            final Path path = Paths.get(location.toURI());
            return Files.isRegularFile(path) ? path : null;
        } catch (final URISyntaxException | IllegalArgumentException notAFile) {
            return null;
        }
    }
}
