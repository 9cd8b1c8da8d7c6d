package com.brirelio.pro.collections.backup;

import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/** Checks a backup folder and tells what it protects against. */
public final class DestinationCheck {

    /** What a copy in the folder survives. */
    public enum Protection { CLOUD_SYNC_FOLDER, SEPARATE_LOCATION, SAME_DEVICE }

    /** Folder name beginnings of the usual sync clients ("OneDrive - Company", "Google Drive", ...). */
    private static final List<String> CLOUD_FOLDERS = List.of("dropbox", "onedrive", "google drive",
            "googledrive", "icloud", "nextcloud", "owncloud", "pcloud");

    private DestinationCheck() {
    }

    /**
     * Creates the folder when needed and proves it writable; refuses a folder inside the
     * workspace, which a restore replaces. Returns the absolute folder.
     */
    public static Path check(Path destination, Path workspaceDirectory) throws IOException {
        Path folder = destination.toAbsolutePath().normalize();
        if (folder.startsWith(workspaceDirectory.toAbsolutePath().normalize())) {
            throw new IOException(ServiceText.t("backup.destination.insideWorkspace"));
        }
        Files.createDirectories(folder);
        Path probe = Files.createTempFile(folder, ".sepa-backup-probe", ".tmp");
        Files.delete(probe);
        return folder;
    }

    /** A cloud-synced folder, another disk than the workspace, or the same disk. */
    public static Protection classify(Path destination, Path workspaceDirectory) {
        for (Path part : destination.toAbsolutePath()) {
            String name = part.toString().toLowerCase(Locale.ROOT);
            if (CLOUD_FOLDERS.stream().anyMatch(name::startsWith)) {
                return Protection.CLOUD_SYNC_FOLDER;
            }
        }
        try {
            Path workspace = existing(workspaceDirectory.toAbsolutePath());
            Path folder = existing(destination.toAbsolutePath());
            return Files.getFileStore(folder).equals(Files.getFileStore(workspace))
                    ? Protection.SAME_DEVICE : Protection.SEPARATE_LOCATION;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Path existing(Path path) {
        Path current = path;
        while (current != null && !Files.exists(current)) {
            current = current.getParent();
        }
        return current == null ? path : current;
    }
}
