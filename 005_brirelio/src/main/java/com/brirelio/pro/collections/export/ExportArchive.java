package com.brirelio.pro.collections.export;

import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

/**
 * The export archive: each exported XML is kept under its own name, synced to disk, moved into
 * place and identified by its SHA-256 (lower-case hexadecimal). Copies handed to the user are
 * checked against that checksum.
 */
public final class ExportArchive {

    private ExportArchive() {
    }

    /** Flushes the file's content and metadata to disk. */
    public static void sync(Path file) throws IOException {
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.WRITE)) {
            channel.force(true);
        }
    }

    /** Moves a file to its final name, atomically where the file system allows it. */
    public static void moveIntoPlace(Path source, Path destination) throws IOException {
        try {
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The SHA-256 of the file, as lower-case hexadecimal. */
    public static String sha256(Path file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder(64);
        for (byte b : digest.digest()) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * Copies the archived file to the destination through a temporary file beside it. The archive
     * must match {@code sha256}, and so must the copy before it takes the destination's name.
     */
    public static void copyVerified(Path archived, String sha256, Path destination) throws IOException {
        if (!sha256.equalsIgnoreCase(sha256(archived))) {
            throw new IOException(ServiceText.t("collections.archive.altered", archived.toString()));
        }
        Path target = destination.toAbsolutePath();
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }
        Path temporary = Files.createTempFile(target.getParent(), target.getFileName() + ".", ".tmp");
        try {
            Files.copy(archived, temporary, StandardCopyOption.REPLACE_EXISTING);
            sync(temporary);
            if (!sha256.equalsIgnoreCase(sha256(temporary))) {
                throw new IOException(ServiceText.t("collections.archive.copyDiffers", target.toString()));
            }
            moveIntoPlace(temporary, target);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    /** Deletes the archive's files that no export references, leftover temporary files included. */
    public static void tidy(Path archiveDirectory, Set<String> referenced) throws IOException {
        if (!Files.isDirectory(archiveDirectory)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(archiveDirectory)) {
            for (Path file : files) {
                if (Files.isRegularFile(file) && !referenced.contains(file.getFileName().toString())) {
                    Files.deleteIfExists(file);
                }
            }
        }
    }
}
