package com.brirelio.pro.license.freemius;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSource;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Fixed Freemius configuration of this build.
 *
 * <p>The values identify the product, plan, store and licensing environment
 * on Freemius. {@link #activeMode()} tells which Freemius environment this
 * build talks to.</p>
 */
public final class FreemiusConfig {

    /**
     * problemsForLive compares against its own copies of these values, so a change here alone
     * shows up as a problem for a live package.
     */
    public static final String API_BASE = "https://api.freemius.com/v1";

    /** JVM property that points the licence client at another API base (e.g. a local stand-in); default {@link #API_BASE}. */
    public static final String API_BASE_PROPERTY = "sepa.license.apiBase";
    public static final long PRODUCT_ID = 45496L;
    public static final long PLAN_ID = 80144L;
    public static final long STORE_ID = 22435L;

    public static final String BUY_URL = "https://shop.example/pro/buy/";
    public static final String CUSTOMER_PORTAL_URL = "https://customers.freemius.com/";

    /** Freemius {@code license_environment} values. */
    public static final int LICENSE_ENVIRONMENT_PRODUCTION = 0;
    public static final int LICENSE_ENVIRONMENT_SANDBOX = 1;

    /** JVM property that is only compared with the build's environment; it never changes it. */
    public static final String ENV_PROPERTY = "sepa.license.env";

    /** Resource holding this build's licensing environment. */
    static final String BUILD_RESOURCE = "license-environment.properties";

    /** Property key in {@link #BUILD_RESOURCE} whose value is {@code test} or {@code live}. */
    static final String BUILD_KEY = "environment";

    // Resolved once at class initialization.
    private static final Mode ACTIVE_MODE = resolveBuildMode(embeddedEnvironment());

    private FreemiusConfig() {
    }

    public enum Mode {
        TEST,
        LIVE
    }

    /**
     * Resolves a build's licensing environment.
     *
     * <p>An absent or blank value defaults to {@link Mode#LIVE}. Any other
     * value than {@code test} or {@code live} is rejected.</p>
     */
    static Mode resolveBuildMode(String embedded) {
        // An absent resource or key reaches here as null, so such a build accepts production
        // licenses only.
        if (embedded == null || embedded.trim().isEmpty()) {
            return Mode.LIVE;
        }
        // Surrounding blanks and case are ignored, so " Test " resolves to TEST. Locale.ROOT keeps
        // lowercasing independent of the default locale.
        switch (embedded.trim().toLowerCase(Locale.ROOT)) {
            case "test":
                return Mode.TEST;
            case "live":
                return Mode.LIVE;
            default:
                // This runs during class initialization, so an unrecognized value makes
                // FreemiusConfig fail to load with ExceptionInInitializerError instead of falling
                // back to a mode.
                throw new IllegalStateException("Unrecognized build licensing environment '"
                        + embedded + "' in " + BUILD_RESOURCE + ". Expected 'test' or 'live'.");
        }
    }

    /** Freemius's {@code license_environment} value for an environment. */
    public static int licenseEnvironmentFor(Mode mode) {
        // Only LIVE maps to production (0); TEST maps to sandbox (1).
        return mode == Mode.LIVE ? LICENSE_ENVIRONMENT_PRODUCTION : LICENSE_ENVIRONMENT_SANDBOX;
    }

    /**
     * The environment this build was produced for, or {@code null} when
     * {@link #BUILD_RESOURCE} is absent.
     *
     * <p>Read through an uncached URL connection; a missing entry surfaces as
     * {@link FileNotFoundException}.</p>
     */
    static String embeddedEnvironment() {
        URL resource = ownResource();
        if (resource == null) {
            return null;
        }
        URLConnection connection;
        try {
            connection = resource.openConnection();
            // For jar: URLs this avoids the shared JarFile cache, so the read neither reuses nor
            // keeps open a cached handle on the archive.
            connection.setUseCaches(false);
        } catch (IOException unreadable) {
            throw new IllegalStateException("Cannot read " + BUILD_RESOURCE, unreadable);
        }
        // A resource without the environment key yields null, which resolveBuildMode turns into
        // LIVE.
        try (InputStream in = connection.getInputStream()) {
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(BUILD_KEY);
        } catch (FileNotFoundException absent) {
            // No resource in this build.
            return null;
        } catch (IOException unreadable) {
            throw new IllegalStateException("Cannot read " + BUILD_RESOURCE, unreadable);
        }
    }

    /**
     * Resolves {@link #BUILD_RESOURCE} in the code source (directory or JAR)
     * holding this class.
     */
    private static URL ownResource() {
        // The code source can be null or have no location; both count as an absent resource.
        CodeSource source = FreemiusConfig.class.getProtectionDomain().getCodeSource();
        URL location = source == null ? null : source.getLocation();
        if (location == null) {
            return null;
        }

        // Gives "com/brirelio/pro/license/freemius/license-environment.properties".
        String entry = FreemiusConfig.class.getPackage().getName().replace('.', '/') + "/" + BUILD_RESOURCE;
        try {
            // Reading from this class's own code source means a same-named resource elsewhere on
            // the classpath cannot supply the value. A location ending in "/" is a directory and
            // is resolved relative to it; anything else is treated as a JAR, e.g.
            // "jar:file:/app/pro.jar!/com/…/license-environment.properties".
            return location.toExternalForm().endsWith("/")
                    ? new URL(location, entry)
                    : new URL("jar:" + location.toExternalForm() + "!/" + entry);
        } catch (MalformedURLException malformed) {
            throw new IllegalStateException("Cannot locate " + BUILD_RESOURCE, malformed);
        }
    }

    /** The API base the licence client calls: {@link #API_BASE_PROPERTY} when set, else {@link #API_BASE}. */
    public static String apiBase() {
        String configured = System.getProperty(API_BASE_PROPERTY);
        return configured == null || configured.isBlank() ? API_BASE : configured.trim();
    }

    /**
     * Fixed for the lifetime of the class.
     */
    public static Mode activeMode() {
        return ACTIVE_MODE;
    }

    /** The Freemius {@code license_environment} this build accepts. */
    public static int expectedLicenseEnvironment() {
        return licenseEnvironmentFor(ACTIVE_MODE);
    }

    static {
        // The runtime property cannot change the build's environment; warn when it disagrees.
        String runtime = System.getProperty(ENV_PROPERTY);
        // Static initializers run in textual order, so ACTIVE_MODE is already set. Blanks and case
        // are ignored: "live " on a LIVE build logs nothing. Any other value only logs.
        if (runtime != null && !runtime.trim().equalsIgnoreCase(ACTIVE_MODE.name())) {
            Logger.getLogger(FreemiusConfig.class.getName()).warning("Ignoring -D" + ENV_PROPERTY + "=" + runtime
                    + "; the licensing environment of this build is " + ACTIVE_MODE + ".");
        }
    }
}
