package com.brirelio.pro.payments.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brirelio.pro.collections.export.ExportArchive;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.service.i18n.ServiceText;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Atomic JSON store of the local Payments Workspace.
 *
 * <p>Serialise, write a temporary sibling, force sync, rotate the previous
 * verified generation, move the temporary into place. The {@code .prev}
 * generation is only rotated from a current file that was itself verified
 * readable — a damaged current file is never copied over the last good backup,
 * and it is preserved under a distinct name so no backup path can overwrite
 * it.</p>
 */
public class PaymentsStore {

    private static final Logger LOGGER = Logger.getLogger(PaymentsStore.class.getName());

    /**
     * Plain instance for reading. It is static because parseDocument has no store instance.
     */
    private static final Gson PARSER = new Gson();

    /** JVM property overriding the payments directory. */
    public static final String DIRECTORY_PROPERTY = "sepa.payments.dir";

    static final String DEFAULT_DIRECTORY_NAME = ".sepa-generator-pro-payments";
    static final String WORKSPACE_FILE = "workspace.json";
    static final String PREVIOUS_FILE = "workspace.prev.json";
    static final String ARCHIVE_DIRECTORY = "archive";

    private final Path directory;
    /**
     * HTML escaping is off so characters such as < and & are written literally in the file.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** True once this instance has loaded and verified the current file, or
     *  has written it. A damaged or referentially incoherent current file is
     *  never copied over a backup. */
    private boolean currentTrusted;
    /** True once a load established the workspace is writable. Until then no
     *  save is allowed, so a damaged real file is never replaced by a blank
     *  workspace. */
    private boolean writable;

    public PaymentsStore(Path directory) {
        this.directory = directory.toAbsolutePath();
    }

    /** Resolves the default directory: the {@link #DIRECTORY_PROPERTY} JVM
     *  override when set, otherwise {@code ~/.sepa-generator-pro-payments}. */
    public static Path defaultDirectory() {
        String override = System.getProperty(DIRECTORY_PROPERTY);
        // A blank override is ignored and a set one is trimmed.
        if (override != null && !override.trim().isEmpty()) {
            return Paths.get(override.trim());
        }
        return Paths.get(System.getProperty("user.home"), DEFAULT_DIRECTORY_NAME);
    }

    public Path directory() {
        return directory;
    }

    public Path archiveDirectory() {
        return directory.resolve(ARCHIVE_DIRECTORY);
    }

    /** Loads the workspace, recovering from the verified previous generation
     *  when the current file is missing or damaged. */
    public synchronized PaymentsWorkspaceLoad load() {
        Path current = directory.resolve(WORKSPACE_FILE);
        Path previous = directory.resolve(PREVIOUS_FILE);
        // Both flags are reset on every load, so a failed reload revokes write permission granted
        // by an earlier one.
        currentTrusted = false;
        writable = false;
        if (Files.exists(current)) {
            Parsed parsed = parse(current);
            if (parsed.workspace != null) {
                currentTrusted = true;
                return writableLoad(PaymentsWorkspaceLoad.Status.LOADED, parsed.workspace, null);
            }
            // Checked before recovery, so a newer current file is never replaced by an older
            // .prev.
            if (parsed.unsupportedVersion != null) {
                // A newer format is never overwritten by an older build.
                return unsupported(parsed.unsupportedVersion);
            }
            return recoverFromPrevious(previous, current, parsed.problem);
        }
        if (Files.exists(previous)) {
            // The current file is missing, so there is nothing damaged to preserve.
            return recoverFromPrevious(previous, null, ServiceText.t("workspace.store.fileMissing"));
        }
        // NEW only when neither file exists.
        return writableLoad(PaymentsWorkspaceLoad.Status.NEW, PaymentsWorkspace.empty(), null);
    }

    private PaymentsWorkspaceLoad recoverFromPrevious(Path previous, Path damagedCurrent, String reason) {
        Parsed parsed = Files.exists(previous) ? parse(previous) : null;
        if (parsed != null && parsed.unsupportedVersion != null) {
            return unsupported(parsed.unsupportedVersion);
        }
        if (parsed != null && parsed.workspace != null) {
            String kept = null;
            // The damaged file is copied aside before the load becomes writable, because the next
            // save replaces it.
            if (damagedCurrent != null) {
                try {
                    kept = preserveDamaged(damagedCurrent).getFileName().toString();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Could not preserve damaged Payments workspace file", e);
                    // The damaged file could not be preserved. Saving over it
                    // would destroy it, so the load is reported unreadable and
                    // the file stays untouched.
                    return new PaymentsWorkspaceLoad(PaymentsWorkspaceLoad.Status.UNREADABLE,
                            PaymentsWorkspace.empty(),
                            ServiceText.t("payments.store.notPreserved", directory.toString()));
                }
            }
            // currentTrusted stays false, so the first save does not rotate the damaged current
            // file over the recovered .prev.
            return writableLoad(PaymentsWorkspaceLoad.Status.RECOVERED_FROM_PREVIOUS, parsed.workspace,
                    kept == null
                            ? ServiceText.t("payments.store.recovered", reason)
                            : ServiceText.t("payments.store.recoveredKept", reason, kept));
        }
        // writable stays false here, so save throws.
        return new PaymentsWorkspaceLoad(PaymentsWorkspaceLoad.Status.UNREADABLE,
                PaymentsWorkspace.empty(),
                ServiceText.t("payments.store.unreadable", reason, directory.toString()));
    }

    private PaymentsWorkspaceLoad unsupported(int version) {
        return new PaymentsWorkspaceLoad(PaymentsWorkspaceLoad.Status.UNSUPPORTED_VERSION,
                PaymentsWorkspace.empty(),
                ServiceText.t("payments.store.newerVersion", String.valueOf(version)));
    }

    private PaymentsWorkspaceLoad writableLoad(PaymentsWorkspaceLoad.Status status,
                                               PaymentsWorkspace workspace, String message) {
        writable = true;
        return new PaymentsWorkspaceLoad(status, workspace, message);
    }

    /** Parses and validates a Payments Workspace JSON document without touching
     *  any store. Same normalization and referential-coherence checks as
     *  {@link #load()}; a document that is not usable is rejected. */
    public static PaymentsWorkspace parseDocument(byte[] json) throws IOException {
        Parsed parsed = parseBytes(json);
        if (parsed.workspace != null) {
            return parsed.workspace;
        }
        if (parsed.unsupportedVersion != null) {
            // A newer format is never accepted by an older build.
            throw new IOException(ServiceText.t("payments.store.newerVersionShort",
                    String.valueOf(parsed.unsupportedVersion)));
        }
        throw new IOException(ServiceText.t("payments.store.notUsable", parsed.problem));
    }

    private Parsed parse(Path file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unreadable Payments workspace: " + file, e);
            // A read failure takes the same recovery path as damaged content.
            return Parsed.problem(ServiceText.t("workspace.store.problem.damaged"));
        }
        Parsed parsed = parseBytes(bytes);
        if (parsed.failure != null) {
            LOGGER.log(Level.WARNING, "Unreadable Payments workspace: " + file, parsed.failure);
        }
        return parsed;
    }

    private static Parsed parseBytes(byte[] bytes) {
        try {
            String json = new String(bytes, StandardCharsets.UTF_8);
            JsonElement root = JsonParser.parseString(json);
            if (root == null || !root.isJsonObject()) {
                return Parsed.problem(ServiceText.t("workspace.store.problem.notWorkspace"));
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement version = object.get("formatVersion");
            // The version must be a JSON number, so the string "1" is rejected.
            if (version == null || !version.isJsonPrimitive() || !version.getAsJsonPrimitive().isNumber()) {
                return Parsed.problem(ServiceText.t("workspace.store.problem.noVersion"));
            }
            int formatVersion = version.getAsInt();
            // Above 1 means a newer format. Zero and negative values are reported as unknown.
            if (formatVersion > 1) {
                Parsed parsed = new Parsed();
                parsed.unsupportedVersion = formatVersion;
                return parsed;
            }
            if (formatVersion != 1) {
                return Parsed.problem(ServiceText.t("workspace.store.problem.unknownVersion",
                        String.valueOf(formatVersion)));
            }
            PaymentsWorkspace workspace = PARSER.fromJson(object, PaymentsWorkspace.class);
            workspace.normalizeLists();
            // Referential coherence is part of readability: a value that
            // deserialises but lies about its structure (a dangling reference, a
            // duplicate identifier) must take the recovery path, not ship.
            List<String> problems = PaymentsIntegrity.problems(workspace);
            if (!problems.isEmpty()) {
                // Only the first problem is surfaced.
                return Parsed.problem(problems.get(0));
            }
            Parsed parsed = new Parsed();
            parsed.workspace = workspace;
            return parsed;
        } catch (Exception e) {
            Parsed parsed = Parsed.problem(ServiceText.t("workspace.store.problem.damaged"));
            parsed.failure = e;
            return parsed;
        }
    }

    /** Preserves a damaged current file under a backup name that no backup
     *  rotation will ever write to: a damaged file is never copied over
     *  {@code workspace.prev.json}. */
    private Path preserveDamaged(Path file) throws IOException {
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date());
        // Second resolution. A collision within that second gets "-2", then "-3", and so on.
        Path backup = file.resolveSibling(file.getFileName() + ".corrupt-" + timestamp);
        int suffix = 2;
        while (Files.exists(backup)) {
            backup = file.resolveSibling(file.getFileName() + ".corrupt-" + timestamp + "-" + suffix);
            suffix++;
        }
        // A copy, not a move: the damaged file stays in place until a save replaces it. Files.copy
        // without options fails if the target exists.
        Files.copy(file, backup);
        return backup;
    }

    public synchronized void save(PaymentsWorkspace workspace) throws IOException {
        if (!writable) {
            // Never write a workspace that was not proven loaded: a programming
            // error that must not be able to destroy a damaged-but-real file.
            throw new IllegalStateException("The Payments workspace is read-only.");
        }
        Files.createDirectories(directory);
        Path current = directory.resolve(WORKSPACE_FILE);
        // Serialised before the temporary file is created, so a serialisation failure leaves
        // nothing behind.
        byte[] bytes = serialize(workspace);
        // A sibling in the same directory, so moving it into place stays on one file system.
        Path tmp = Files.createTempFile(directory, WORKSPACE_FILE + ".", ".tmp");
        try {
            writeSynced(tmp, bytes);
            // The backup goes through its own temporary file, so workspace.prev.json is never left
            // partly written.
            if (currentTrusted && Files.exists(current)) {
                // Rotate the verified current file to `.prev` ONLY when it was
                // verified readable this session.
                Path prevTmp = Files.createTempFile(directory, PREVIOUS_FILE + ".", ".tmp");
                try {
                    writeSynced(prevTmp, Files.readAllBytes(current));
                    ExportArchive.moveIntoPlace(prevTmp, directory.resolve(PREVIOUS_FILE));
                } finally {
                    // A no-op after a successful move. On failure it removes the leftover
                    // temporary file.
                    Files.deleteIfExists(prevTmp);
                }
            }
            ExportArchive.moveIntoPlace(tmp, current);
            // The current file now holds what this instance wrote, so the next save may rotate it.
            currentTrusted = true;
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    /** Serialises the workspace to its on-disk JSON bytes without writing them:
     *  the exact text {@link #save} persists. */
    public byte[] serialize(PaymentsWorkspace workspace) {
        return gson.toJson(workspace).getBytes(StandardCharsets.UTF_8);
    }

    /** Deep copy through the serialization contract, with lists normalized. */
    public PaymentsWorkspace copy(PaymentsWorkspace workspace) {
        // Round-trips through the same Gson as save, so the copy holds exactly the persisted
        // fields.
        PaymentsWorkspace copy = gson.fromJson(gson.toJson(workspace), PaymentsWorkspace.class);
        copy.normalizeLists();
        return copy;
    }

    private static void writeSynced(Path file, byte[] bytes) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file.toFile())) {
            stream.write(bytes);
            // Forces content and metadata to disk before the move, so a crash cannot leave an
            // empty file in place.
            stream.getChannel().force(true);
        }
    }

    /** Outcome of parsing one file: a workspace, a newer format version, or a
     *  plain problem description. */
    private static final class Parsed {
        PaymentsWorkspace workspace;
        Integer unsupportedVersion;
        String problem;
        /** The parsing failure when {@link #problem} represents one (malformed
         *  JSON, wrong shape). */
        Exception failure;

        static Parsed problem(String problem) {
            Parsed parsed = new Parsed();
            parsed.problem = problem;
            return parsed;
        }
    }
}
