/*
 * Keeps a Collections workspace as one JSON file in a directory, plus a second file holding the
 * content that was in place before the last save. load() parses the current file through
 * parseBytes, which checks the format version before the structure and then runs
 * WorkspaceIntegrity. If the current file is damaged, load() falls back to the previous copy after
 * copying the damaged file aside. A newer version or a state that cannot be recovered yields an
 * empty workspace that may not be saved. load() sets the two flags that save() reads, so save()
 * needs a load() on the same instance first; both methods are synchronized on that instance.
 */
package com.brirelio.pro.collections.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Collections workspace on disk: {@code $HOME/.sepa-generator-pro-collections}
 * (overrideable with the {@code sepa.collections.dir} system property) holding the
 * working file, its {@code .prev} previous-state copy and the archive directory:
 * a single JSON file, a previous copy kept only when the current file was last known
 * correct, atomic replacement, and a write-blocked mode when the workspace must not
 * be overwritten.
 */
public class CollectionsStore {

    private static final Logger LOGGER = Logger.getLogger(CollectionsStore.class.getName());
    /**
     * Plain Gson for the static parse path; the instance gson below differs only in output
     * formatting, which does not affect reading.
     */
    private static final Gson PARSER = new Gson();

    /** Overrides the workspace directory. */
    public static final String DIRECTORY_PROPERTY = "sepa.collections.dir";

    static final String DEFAULT_DIRECTORY_NAME = ".sepa-generator-pro-collections";
    static final String WORKSPACE_FILE = "workspace.json";
    static final String PREVIOUS_FILE = "workspace.prev.json";
    static final String ARCHIVE_DIRECTORY = "archive";

    /** Single JSON document: pretty-printed, without HTML escaping. */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path directory;
    /**
     * True only while WORKSPACE_FILE is known to be good, either because load() accepted it or
     * because this instance's save() just wrote it. save() copies the current file to
     * PREVIOUS_FILE only in that case, so a damaged file never replaces a good previous copy.
     */
    private boolean currentTrusted;
    /**
     * Reset by every load() and set only by writableLoad, and false before the first load, so
     * save() refuses until a load returns NEW, LOADED or RECOVERED_FROM_PREVIOUS.
     */
    private boolean writable;

    public CollectionsStore(Path directory) {
        // The relative form is resolved once against the working directory, so directory() and the
        // messages show the absolute path.
        this.directory = directory.toAbsolutePath();
    }

    /** The directory named by {@value #DIRECTORY_PROPERTY}, defaulting to {@code $HOME/.sepa-generator-pro-collections}. */
    public static Path defaultDirectory() {
        String override = System.getProperty(DIRECTORY_PROPERTY);
        // A blank or whitespace-only property is ignored, and a padded value is trimmed before
        // use.
        if (override != null && !override.trim().isEmpty()) {
            return Paths.get(override.trim());
        }
        return Paths.get(System.getProperty("user.home"), DEFAULT_DIRECTORY_NAME);
    }

    public Path directory() {
        return directory;
    }

    /** The archive directory (next to the workspace file). */
    public Path archiveDirectory() {
        return directory.resolve(ARCHIVE_DIRECTORY);
    }

    /** Loads the workspace, falling back to the previous copy, then to an empty one. */
    public synchronized WorkspaceLoad load() {
        Path current = directory.resolve(WORKSPACE_FILE);
        Path previous = directory.resolve(PREVIOUS_FILE);
        // Resetting first means a reload that ends read-only cannot keep write permission or trust
        // left over from an earlier load.
        currentTrusted = false;
        writable = false;

        if (Files.exists(current)) {
            Parsed parsed = parse(current);
            if (parsed.workspace != null) {
                currentTrusted = true;
                return writableLoad(WorkspaceLoad.Status.LOADED, parsed.workspace, null);
            }
            // A current file from a newer version is not replaced by the previous copy; the result
            // is read-only, so the newer file stays untouched.
            if (parsed.unsupportedVersion != null) {
                return unsupported(parsed.unsupportedVersion);
            }
            // Damaged main file: fall back to the previous copy.
            return recoverFromPrevious(previous, current, parsed.problem);
        }
        // With no current file there is nothing damaged to preserve, so the recovery message names
        // no kept file.
        if (Files.exists(previous)) {
            return recoverFromPrevious(previous, null,
                    ServiceText.t("workspace.store.fileMissing"));
        }
        // With neither file present the workspace is empty but writable, and the first save
        // creates the directory.
        return writableLoad(WorkspaceLoad.Status.NEW, CollectionsWorkspace.empty(), null);
    }

    /**
     * damagedCurrent is null when the current file was absent. If the previous copy is usable, the
     * damaged file is copied aside before writing is allowed, because the next save replaces it.
     * currentTrusted stays false, so that save does not rotate the damaged file into
     * PREVIOUS_FILE.
     */
    private WorkspaceLoad recoverFromPrevious(Path previous, Path damagedCurrent, String reason) {
        Parsed parsed = Files.exists(previous) ? parse(previous) : null;
        if (parsed != null && parsed.unsupportedVersion != null) {
            return unsupported(parsed.unsupportedVersion);
        }
        if (parsed != null && parsed.workspace != null) {
            String kept = null;
            if (damagedCurrent != null) {
                try {
                    kept = preserveDamaged(damagedCurrent).getFileName().toString();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Could not preserve damaged workspace file", e);
                    // If the damaged file cannot be copied, the load stays read-only, so no save
                    // can overwrite the only copy of it.
                    return new WorkspaceLoad(WorkspaceLoad.Status.UNREADABLE, CollectionsWorkspace.empty(),
                            ServiceText.t("collections.store.notPreserved", directory.toString()));
                }
            }
            return writableLoad(WorkspaceLoad.Status.RECOVERED_FROM_PREVIOUS, parsed.workspace,
                    kept == null
                            ? ServiceText.t("collections.store.recovered", reason)
                            : ServiceText.t("collections.store.recoveredKept", reason, kept));
        }
        // No usable previous copy: the result is an empty, read-only workspace, and the reason
        // carries either the current file's problem or the missing-file text.
        return new WorkspaceLoad(WorkspaceLoad.Status.UNREADABLE, CollectionsWorkspace.empty(),
                ServiceText.t("collections.store.unreadable", reason, directory.toString()));
    }

    private WorkspaceLoad unsupported(int version) {
        return new WorkspaceLoad(WorkspaceLoad.Status.UNSUPPORTED_VERSION, CollectionsWorkspace.empty(),
                ServiceText.t("collections.store.newerVersion", String.valueOf(version)));
    }

    /**
     * The only place that sets writable, and each status passed here is one that
     * WorkspaceLoad.isWritable accepts.
     */
    private WorkspaceLoad writableLoad(WorkspaceLoad.Status status, CollectionsWorkspace workspace,
                                       String message) {
        writable = true;
        return new WorkspaceLoad(status, workspace, message);
    }

    /**
     * Parses a workspace document, throwing with a readable message when it is not usable.
     */
    public static CollectionsWorkspace parseDocument(byte[] json) throws IOException {
        // Runs the same checks as load() on bytes from another source, with no logging, and turns
        // each non-usable outcome into an IOException.
        Parsed parsed = parseBytes(json);
        if (parsed.workspace != null) {
            return parsed.workspace;
        }
        if (parsed.unsupportedVersion != null) {
            throw new IOException(ServiceText.t("collections.store.newerVersionShort",
                    String.valueOf(parsed.unsupportedVersion)));
        }
        throw new IOException(ServiceText.t("collections.store.notUsable", parsed.problem));
    }

    private Parsed parse(Path file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unreadable Collections workspace: " + file, e);
            // A read failure gets the same damaged message as a parse failure, so load() handles
            // it through the same recovery path.
            return Parsed.problem(ServiceText.t("workspace.store.problem.damaged"));
        }
        Parsed parsed = parseBytes(bytes);
        if (parsed.failure != null) {
            LOGGER.log(Level.WARNING, "Unreadable Collections workspace: " + file, parsed.failure);
        }
        return parsed;
    }

    /**
     * Parses and integrity-checks a Collections workspace, returning the code-owned
     * problem message instead of a parser exception.
     */
    private static Parsed parseBytes(byte[] bytes) {
        try {
            String json = new String(bytes, StandardCharsets.UTF_8);
            JsonElement root = JsonParser.parseString(json);
            if (root == null || !root.isJsonObject()) {
                return Parsed.problem(ServiceText.t("workspace.store.problem.notWorkspace"));
            }
            JsonObject object = root.getAsJsonObject();

            // Version first, so a newer format is never mis-reported as structural damage.
            JsonElement version = object.get("formatVersion");
            // The version must be a JSON number: a string "1" or a missing field both give the
            // noVersion problem.
            if (version == null || !version.isJsonPrimitive() || !version.getAsJsonPrimitive().isNumber()) {
                return Parsed.problem(ServiceText.t("workspace.store.problem.noVersion"));
            }
            int formatVersion = version.getAsInt();
            // Example: 2 sets only unsupportedVersion, leaving workspace and problem null; 0 or -1
            // gives the unknownVersion problem; only 1 continues.
            if (formatVersion > 1) {
                Parsed parsed = new Parsed();
                parsed.unsupportedVersion = formatVersion;
                return parsed;
            }
            if (formatVersion != 1) {
                return Parsed.problem(ServiceText.t("workspace.store.problem.unknownVersion",
                        String.valueOf(formatVersion)));
            }

            CollectionsWorkspace workspace = PARSER.fromJson(object, CollectionsWorkspace.class);
            workspace.normalizeLists();
            List<String> problems = WorkspaceIntegrity.problems(workspace);
            if (!problems.isEmpty()) {
                // Only the first problem is reported, in the checker's order of customers,
                // mandates, exports, then batches.
                return Parsed.problem(problems.get(0));
            }
            Parsed parsed = new Parsed();
            parsed.workspace = workspace;
            return parsed;
        } catch (Exception e) {
            // This catch covers JSON syntax errors, Gson mapping errors and runtime failures in
            // the integrity pass. The exception is kept only so that parse() can log it.
            Parsed parsed = Parsed.problem(ServiceText.t("workspace.store.problem.damaged"));
            parsed.failure = e;
            return parsed;
        }
    }

    /** Copies the damaged file to a unique {@code *.corrupt-*} name; the original is never deleted. */
    private Path preserveDamaged(Path file) throws IOException {
        // Second resolution with Locale.ROOT, so two preserves in the same second collide; the
        // loop then tries "-2", "-3" and so on.
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date());
        Path backup = file.resolveSibling(file.getFileName() + ".corrupt-" + timestamp);
        int i = 2;
        while (Files.exists(backup)) {
            backup = file.resolveSibling(file.getFileName() + ".corrupt-" + timestamp + "-" + i);
            i++;
        }
        // Without REPLACE_EXISTING the copy fails if the name was taken in the meantime, and that
        // IOException makes the load read-only.
        Files.copy(file, backup);
        return backup;
    }

    /**
     * Writes the workspace atomically: new content to a temp file (fsynced), rotation
     * of the previous copy only when the current file was last known correct, then an
     * atomic move. Throws if the load was read-only or unreadable.
     */
    public synchronized void save(CollectionsWorkspace workspace) throws IOException {
        if (!writable) {
            throw new IllegalStateException("The Collections workspace is read-only.");
        }
        // Needed for a NEW workspace whose directory does not exist yet.
        Files.createDirectories(directory);
        Path current = directory.resolve(WORKSPACE_FILE);
        byte[] bytes = serialize(workspace);

        // The temp file is created in the same directory, so the final move is a rename within one
        // file system and can be atomic.
        Path tmp = Files.createTempFile(directory, WORKSPACE_FILE + ".", ".tmp");
        try {
            writeSynced(tmp, bytes);
            // The new content is on disk before the previous copy is rotated, and the previous
            // copy is in place before the current file is replaced, so workspace.json changes only
            // in the last step.
            if (currentTrusted && Files.exists(current)) {
                Path prevTmp = Files.createTempFile(directory, PREVIOUS_FILE + ".", ".tmp");
                try {
                    // The previous copy is written through its own temp file rather than by moving
                    // the current file, so workspace.json stays in place until the final move.
                    writeSynced(prevTmp, Files.readAllBytes(current));
                    moveIntoPlace(prevTmp, directory.resolve(PREVIOUS_FILE));
                } finally {
                    // After a successful move the temp file is gone and this does nothing; it only
                    // removes leftovers when a step throws.
                    Files.deleteIfExists(prevTmp);
                }
            }
            moveIntoPlace(tmp, current);
            // From here on, the next save rotates this content into the previous copy.
            currentTrusted = true;
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    /** The exact serialized form (UTF-8). */
    public byte[] serialize(CollectionsWorkspace workspace) {
        return gson.toJson(workspace).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Deep copy through the serialization, with its lists normalized.
     */
    public CollectionsWorkspace copy(CollectionsWorkspace workspace) {
        // Round-trips through JSON, so the result shares no objects with the input; fields that
        // Gson skips, such as transient ones, are not carried over.
        CollectionsWorkspace copy = gson.fromJson(gson.toJson(workspace), CollectionsWorkspace.class);
        copy.normalizeLists();
        return copy;
    }

    static void writeSynced(Path file, byte[] bytes) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file.toFile())) {
            stream.write(bytes);
            // Forces content and metadata to storage before the stream closes, so the rename that
            // follows never exposes unflushed bytes.
            stream.getChannel().force(true);
        }
    }

    static void moveIntoPlace(Path source, Path destination) throws IOException {
        try {
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Still replaces the destination, but without the atomic guarantee.
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Exactly one of workspace, unsupportedVersion or problem is set; failure is set only together
     * with problem.
     */
    private static final class Parsed {
        CollectionsWorkspace workspace;
        Integer unsupportedVersion;
        String problem;
        Exception failure;

        static Parsed problem(String problem) {
            Parsed parsed = new Parsed();
            parsed.problem = problem;
            return parsed;
        }
    }
}
