package com.brirelio.pro.collections.backup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replaces a set of files and folders so that an interruption never leaves a mix: the new contents
 * are staged first, then a journal naming every step is written (the commit point), then each
 * current target is moved to the retain folder and its staged replacement moved into place. A
 * journal left behind by a crash is finished by {@link #resume}.
 */
public final class RestoreTransaction {

    static final String JOURNAL = "restore.journal";
    static final String STAGING = ".restore-staging";
    private static final String HEADER = "restore-journal 1";

    private RestoreTransaction() {
    }

    /** Called after the journal is written and after each item is placed. */
    public interface Hook {
        void step(String step) throws IOException;
    }

    enum Kind { FILE, DIRECTORY, REMOVE }

    /** One target to replace with a file, a folder of files, or nothing. */
    public static final class Item {
        final Path target;
        final Kind kind;
        final byte[] content;
        final Map<String, byte[]> files;

        private Item(Path target, Kind kind, byte[] content, Map<String, byte[]> files) {
            this.target = target.toAbsolutePath();
            this.kind = kind;
            this.content = content;
            this.files = files;
        }

        public static Item file(Path target, byte[] content) {
            return new Item(target, Kind.FILE, content == null ? new byte[0] : content, null);
        }

        public static Item directory(Path target, Map<String, byte[]> files) {
            return new Item(target, Kind.DIRECTORY, null, files);
        }

        public static Item remove(Path target) {
            return new Item(target, Kind.REMOVE, null, null);
        }
    }

    /** Whether a restore rooted at this folder was interrupted and is not finished yet. */
    public static boolean pending(Path root) {
        return Files.exists(root.resolve(JOURNAL));
    }

    public static void apply(Path root, Path retainDirectory, List<Item> items, Hook hook)
            throws IOException {
        if (pending(root)) {
            resume(root, hook);
        }
        Path staging = root.resolve(STAGING);
        deleteRecursively(staging);
        Files.createDirectories(staging);
        StringBuilder journal = new StringBuilder(HEADER).append('\n');
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            Path staged = staging.resolve(String.valueOf(i));
            if (item.kind == Kind.FILE) {
                write(staged, item.content);
            } else if (item.kind == Kind.DIRECTORY) {
                Files.createDirectories(staged);
                for (Map.Entry<String, byte[]> file : item.files.entrySet()) {
                    write(staged.resolve(file.getKey()), file.getValue());
                }
            }
            Path retained = retainDirectory.toAbsolutePath()
                    .resolve(i + "-" + item.target.getFileName());
            journal.append(i).append('\t').append(item.kind).append('\t').append(item.target)
                    .append('\t').append(retained).append('\n');
        }
        Path journalTmp = root.resolve(JOURNAL + ".tmp");
        write(journalTmp, journal.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(journalTmp, root.resolve(JOURNAL), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        hook.step("journal");
        resume(root, hook);
    }

    /** Finishes the journal's steps that are not done yet, then removes the journal. */
    static void resume(Path root, Hook hook) throws IOException {
        Path journal = root.resolve(JOURNAL);
        if (!Files.exists(journal)) {
            return;
        }
        List<String> lines = Files.readAllLines(journal, StandardCharsets.UTF_8);
        if (lines.isEmpty() || !HEADER.equals(lines.get(0))) {
            throw new IOException("Unknown restore journal: " + journal);
        }
        Path staging = root.resolve(STAGING);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split("\t");
            Kind kind = Kind.valueOf(parts[1]);
            Path target = Paths.get(parts[2]);
            Path retained = Paths.get(parts[3]);
            Path staged = staging.resolve(parts[0]);
            if (kind != Kind.REMOVE && !Files.exists(staged)) {
                continue; // placed before the interruption
            }
            if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                if (Files.exists(retained, LinkOption.NOFOLLOW_LINKS)) {
                    deleteRecursively(target);
                } else {
                    Files.createDirectories(retained.getParent());
                    Files.move(target, retained);
                }
            }
            if (kind != Kind.REMOVE) {
                Files.createDirectories(target.getParent());
                Files.move(staged, target);
            }
            hook.step(target.toString());
        }
        Files.delete(journal);
        deleteRecursively(staging);
    }

    /** Deletes a file or a folder with everything in it; nothing happens when it is absent. */
    public static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                if (e != null) {
                    throw e;
                }
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void write(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            out.write(bytes);
            out.getChannel().force(true);
        }
    }
}
