/*
 * Copies a legacy data file to the current location at most once, leaving the legacy file in
 * place. The copy runs only when the current file is absent and the legacy one exists. Copy
 * failures are logged, not thrown, so every call with a non-null current file returns that same
 * file.
 */
package com.brirelio.pro.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LegacyDataMigration {
    private static final Logger LOGGER = Logger.getLogger(LegacyDataMigration.class.getName());

    private LegacyDataMigration() {
    }

    public static File migrateOnce(File current, File legacy) {
        if (current == null) {
            throw new IllegalArgumentException("current file must not be null");
        }
        // Any of these makes the migration a no-op, so repeated calls after a successful copy do
        // nothing.
        if (legacy == null || current.exists() || !legacy.exists()) {
            return current;
        }
        try {
            Files.copy(legacy.toPath(), current.toPath());
            LOGGER.log(Level.INFO, "Migrated legacy Pro data file {0} to {1} (one-time, non-destructive copy).",
                new Object[]{legacy.getName(), current.getName()});
        } catch (FileAlreadyExistsException e) {
            // This covers the current file being created between the exists check and the copy.
            LOGGER.log(Level.FINE, "Pro data file already exists; skipping legacy migration.", e);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Could not migrate legacy Pro data file " + legacy + " to " + current, e);
        }
        return current;
    }
}
