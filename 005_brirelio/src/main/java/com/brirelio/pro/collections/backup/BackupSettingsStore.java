package com.brirelio.pro.collections.backup;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The backup settings, beside the Collections workspace: the folder, the password verifier (a
 * derived key, never the password) and the last verified backup.
 */
public final class BackupSettingsStore {

    static final String FILE_NAME = "backup-settings.json";

    private final Path file;

    public BackupSettingsStore(Path collectionsDirectory) {
        this.file = collectionsDirectory.resolve(FILE_NAME);
    }

    /** The stored settings; empty ones when there is no file. A damaged file is reported. */
    public Settings load() {
        if (!Files.exists(file)) {
            return new Settings();
        }
        try {
            Settings settings = new Gson().fromJson(
                    new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Settings.class);
            return settings == null ? new Settings() : settings;
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("Backup settings unreadable: " + file, e);
        }
    }

    /** Writes through a temporary sibling and an atomic move. */
    public void save(Settings settings) throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(FILE_NAME + ".tmp");
        Files.write(tmp, new Gson().toJson(settings).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Gson-serialised settings. */
    public static final class Settings {
        String destination;
        String salt;
        int iterations;
        String verifier;
        Long lastBackupAt;
        String lastBackupFile;

        public String getDestination() {
            return destination;
        }

        boolean isConfigured() {
            return destination != null && verifier != null && salt != null && iterations > 0;
        }
    }
}
