package com.brirelio.pro.license.ui;

import com.brirelio.pro.collections.backup.BackupSettingsStore;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.payments.store.PaymentsStore;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.view.config.ConfigStore;
import com.brirelio.view.i18n.Ui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The files the application reads and writes locally, as a fixed list (folders
 * and data files) shown by {@link LocalDataDialog}. The paths are read through
 * the existing stores.
 */
final class LocalDataLocations {

    private static final Logger LOGGER = Logger.getLogger(LocalDataLocations.class.getName());

    /** One locally stored folder or data file. */
    static final class Location {

        final String name;
        final String description;
        /** The file to reveal or the folder to open; {@code null} when unknown. */
        final Path path;
        /** {@code true} when {@link #path} is a folder, {@code false} for a file. */
        final boolean folder;

        Location(String name, String description, Path path, boolean folder) {
            this.name = name;
            this.description = description;
            this.path = path;
            this.folder = folder;
        }

        /**
         * A path of the wrong kind, such as a file where a folder is expected, counts as missing.
         */
        boolean exists() {
            return path != null && (folder ? Files.isDirectory(path) : Files.isRegularFile(path));
        }
    }

    private LocalDataLocations() {
    }

    /**
     * Resolves the locations the application currently uses.
     */
    static List<Location> current() {
        // Read once and reused, because the backup settings are stored under the collections
        // folder.
        Path collections = CollectionsStore.defaultDirectory();
        return of(
                collections,
                PaymentsStore.defaultDirectory(),
                ProfileStore.locateWithoutMigration().toPath(),
                MappingStore.locateWithoutMigration().toPath(),
                new ConfigStore().file().toPath(),
                backupDestination(collections));
    }

    /**
     * Builds the list from explicit roots; {@code backupFolder} is null when no
     * backup destination is configured.
     */
    static List<Location> of(Path collectionsFolder, Path paymentsFolder,
                             Path profileFile, Path mappingFile, Path settingsFile, Path backupFolder) {
        // Order here is the display order. Each archive folder is derived from its root, so it
        // changes when that root does.
        List<Location> locations = new ArrayList<Location>();
        locations.add(new Location(Ui.t("localData.collections.name"),
                Ui.t("localData.collections.description"), collectionsFolder, true));
        locations.add(new Location(Ui.t("localData.collectionsArchive.name"),
                Ui.t("localData.collectionsArchive.description"),
                new CollectionsStore(collectionsFolder).archiveDirectory(), true));
        locations.add(new Location(Ui.t("localData.payments.name"),
                Ui.t("localData.payments.description"), paymentsFolder, true));
        locations.add(new Location(Ui.t("localData.paymentsArchive.name"),
                Ui.t("localData.paymentsArchive.description"),
                new PaymentsStore(paymentsFolder).archiveDirectory(), true));
        locations.add(new Location(Ui.t("localData.profiles.name"),
                Ui.t("localData.profiles.description"), profileFile, false));
        locations.add(new Location(Ui.t("localData.mappings.name"),
                Ui.t("localData.mappings.description"), mappingFile, false));
        locations.add(new Location(Ui.t("localData.settings.name"),
                Ui.t("localData.settings.description"), settingsFile, false));
        locations.add(new Location(Ui.t("localData.backups.name"),
                Ui.t("localData.backups.description"), backupFolder, true));
        // Read-only, so the dialog cannot add or reorder entries.
        return Collections.unmodifiableList(locations);
    }

    /**
     * Returns null for a missing or blank destination, or when the settings cannot be read.
     * Surrounding spaces are trimmed, so "  D:\Backup " becomes "D:\Backup".
     */
    private static Path backupDestination(Path collectionsFolder) {
        try {
            String destination = new BackupSettingsStore(collectionsFolder).load().getDestination();
            return (destination == null || destination.trim().isEmpty())
                    ? null : Paths.get(destination.trim());
        } catch (RuntimeException e) {
            // No backup folder is listed when the settings cannot be read.
            LOGGER.log(Level.FINE, "Backup folder could not be resolved", e);
            return null;
        }
    }
}
