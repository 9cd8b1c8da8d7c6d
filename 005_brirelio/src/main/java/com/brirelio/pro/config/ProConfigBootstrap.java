package com.brirelio.pro.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Launch-time configuration bootstrap of the Pro distribution.
 *
 * <p>The Community configuration file lives at
 * {@code ~/.sepa-generator-config.json}. This class redirects the application
 * to a Pro-specific configuration file at
 * {@code ~/.sepa-generator-pro-config.json} instead.</p>
 *
 * <p>The redirection is done by setting the {@code sepa.config.file} system
 * property.</p>
 *
 * <ul>
 *   <li>If the property is already set (explicit user override), it is left
 *       untouched.</li>
 *   <li>When the Pro configuration file does not exist yet, it is seeded once
 *       from an existing Community file.</li>
 * </ul>
 */
public final class ProConfigBootstrap {

    private static final Logger LOGGER =
            Logger.getLogger(ProConfigBootstrap.class.getName());

    /** System property naming the configuration file. */
    static final String CONFIG_FILE_PROPERTY = "sepa.config.file";

    /** Pro-specific configuration filename, resolved under the user's home. */
    static final String PRO_CONFIG_FILE = ".sepa-generator-pro-config.json";

    /** Community configuration filename, used only to seed the Pro file once. */
    static final String COMMUNITY_CONFIG_FILE = ".sepa-generator-config.json";

    private ProConfigBootstrap() {
        // Utility class; not instantiable.
    }

    /**
     * Redirects the application to the Pro configuration file.
     *
     * <p>A no-op when the {@code sepa.config.file} property is already
     * defined.</p>
     */
    public static void initialise() {
        String existing = System.getProperty(CONFIG_FILE_PROPERTY);
        // An empty property value counts as unset, so it is replaced by the Pro path just like a
        // missing one.
        if (existing != null && !existing.isEmpty()) {
            // Explicit override wins; do not second-guess the user.
            return;
        }

        File home = new File(System.getProperty("user.home"));
        File proFile = resolveProConfigFile(home);
        // The absolute path is stored so the property does not depend on the working directory.
        System.setProperty(CONFIG_FILE_PROPERTY, proFile.getAbsolutePath());
    }

    /**
     * Resolves the Pro configuration file, seeding it from the Community file
     * on first use.
     *
     * @param home the user's home directory
     * @return the Pro configuration file (existing or newly seeded)
     */
    static File resolveProConfigFile(File home) {
        File proFile = new File(home, PRO_CONFIG_FILE);
        File communityFile = new File(home, COMMUNITY_CONFIG_FILE);

        // Seeding happens only while the Pro file is absent, so an existing Pro file is never
        // overwritten and later Community edits are not carried over.
        if (!proFile.exists() && communityFile.exists()) {
            try {
                // Without copy options this fails if the target appears after the exists() check;
                // that failure is logged like any other.
                Files.copy(communityFile.toPath(), proFile.toPath());
            } catch (IOException e) {
                // Seeding is best-effort.
                LOGGER.log(Level.WARNING,
                        "Could not seed Pro configuration from the Community configuration", e);
            }
        }
        // Returned even when seeding failed or there was nothing to seed, so the file may not
        // exist yet.
        return proFile;
    }
}
