package com.brirelio.pro.mapping;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brirelio.pro.storage.LegacyDataMigration;
import com.brirelio.service.i18n.ServiceText;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JSON persistence for import mappings (format version 1).
 *
 * <ul>
 *   <li><b>Location.</b> {@code ~/.sepa-generator-pro-import-mappings.json}
 *       by default, with a one-time migration from the older sibling store,
 *       and the {@value #OVERRIDE_PROPERTY} system property as a deliberate
 *       override holding the file path itself.</li>
 *   <li><b>Written format.</b> Pretty-printed UTF-8 JSON, written atomically
 *       (temp file in the target directory + move).</li>
 *   <li><b>Format-version guard.</b> A file without a top-level
 *       {@code formatVersion} or with a value other than {@value #FORMAT_VERSION}
 *       is treated as unreadable; before it is written over, a copy of the
 *       original is preserved as {@code <file>.corrupt-<timestamp>}.</li>
 *   <li><b>Lenient load.</b> The top-level document must parse and carry a known
 *       version; an entry that cannot be converted (missing {@code id}, unknown
 *       {@code paymentKind}, missing {@code columns}, an invalid definition or a
 *       duplicate {@code id}) is <em>skipped</em> and reported as a load
 *       problem.</li>
 *   <li><b>Delete</b> removes the mapping by {@code id} and rewrites the
 *       store.</li>
 * </ul>
 *
 * <p>The store refuses to save a mapping whose definition has problems,
 * whatever the caller's validation did.</p>
 */
public final class MappingStore {

    private static final Logger LOGGER = Logger.getLogger(MappingStore.class.getName());

    /** System property holding the store file path. */
    public static final String OVERRIDE_PROPERTY = "sepa.mappings.file";

    /** Default file name, in the user's home directory. */
    private static final String DEFAULT_FILE_NAME = ".sepa-generator-pro-import-mappings.json";

    /** Older store file name, migrated once to the default file. */
    private static final String LEGACY_FILE_NAME = ".sepa-generator-import-mappings.json";

    /** Supported {@code formatVersion}. Anything else is unreadable. */
    static final int FORMAT_VERSION = 1;

    private final Gson gson;

    /** Null when the file is resolved lazily from the properties/default rules. */
    private final File fixedFile;

    public MappingStore() {
        this(null);
    }

    /** Stores explicitly in the given file. */
    public MappingStore(File fixedFile) {
        // Pretty printing only affects the written layout; parsing accepts compact or indented
        // JSON alike.
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.fixedFile = fixedFile;
    }

    /**
     * The effective store file. Resolution order: the constructor file,
     * then {@value #OVERRIDE_PROPERTY}, then
     * {@code ~/.sepa-generator-pro-import-mappings.json} — preceded by the
     * one-time migration from the older sibling store. A missing file is valid
     * (empty store).
     */
    public File file() {
        // The file is resolved again on every call, so a change of the system property takes
        // effect at the next load or write.
        if (fixedFile != null) {
            return fixedFile;
        }
        String override = System.getProperty(OVERRIDE_PROPERTY);
        // An empty property value counts as unset and falls back to the default location.
        if (override != null && !override.isEmpty()) {
            return new File(override);
        }
        return resolveDefaultFile(new File(System.getProperty("user.home")));
    }

    /**
     * The store file location without running the one-time migration — for
     * callers that must not create or move a file merely by asking where it is.
     */
    public static File locateWithoutMigration() {
        String override = System.getProperty(OVERRIDE_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return new File(override);
        }
        File home = new File(System.getProperty("user.home"));
        File current = new File(home, DEFAULT_FILE_NAME);
        File legacy = new File(home, LEGACY_FILE_NAME);
        // The older file is reported only while the new one does not exist and the older one is a
        // regular file. Nothing is created or moved here.
        return !current.exists() && legacy.isFile() ? legacy : current;
    }

    static File resolveDefaultFile(File home) {
        return LegacyDataMigration.migrateOnce(new File(home, DEFAULT_FILE_NAME),
                new File(home, LEGACY_FILE_NAME));
    }

    /**
     * Every stored mapping of any payment kind, in file order. An absent file
     * is an empty store; an unreadable file (see {@link #isReadable()}) is also
     * an empty store here.
     */
    public synchronized List<ImportMapping> list() {
        // Each call rereads the file and returns a new list, so changes made by the caller never
        // reach the store.
        return load().mappings;
    }

    /** The mapping with the given id, or {@code null}. */
    public synchronized ImportMapping findById(String id) {
        // A null id matches nothing, and the file is not read.
        if (id == null) {
            return null;
        }
        for (ImportMapping mapping : load().mappings) {
            if (id.equals(mapping.getId())) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Whether the store file is absent or could be read in a supported format.
     * Writing to an unreadable store first preserves a copy of the original.
     */
    public synchronized boolean isReadable() {
        return !load().unreadable;
    }

    /**
     * The faults detected by the load: for a readable store, the entries
     * skipped — missing {@code id}, unknown {@code paymentKind}, missing
     * {@code columns}, an invalid definition or a duplicate {@code id}; for an
     * unreadable store, the reason it could not be read. Empty for an absent
     * store.
     */
    public synchronized List<String> loadProblems() {
        return load().problems;
    }

    /**
     * Saves the mapping (inserted or replaced depending on the presence of its
     * {@code id}) and returns the stored mapping with the trimmed name. On an
     * update, {@code createdAt} is preserved and {@code updatedAt} refreshed.
     * The mapping definition is re-validated here whatever the caller did.
     *
     * @throws IllegalArgumentException when the definition is invalid or its
     *                                  name duplicates another mapping of the
     *                                  same {@code PaymentKind}
     * @throws IOException              on a write failure
     */
    public synchronized ImportMapping save(ImportMapping mapping) throws IOException {
        // Validation comes before loading, so a rejected mapping never triggers the backup of an
        // unreadable store or any write.
        List<String> problems = MappingCompatibility.definitionProblems(mapping);
        if (!problems.isEmpty()) {
            throw new IllegalArgumentException(ServiceText.t("mapping.store.cannotSave") + "\n" + join(problems, "\n"));
        }
        LoadResult current = load();
        List<ImportMapping> all = current.mappings;

        // Names compare trimmed and lower-cased with the root locale, so " Rent " and "RENT"
        // collide. Only mappings of the same kind count. The mapping's own id is excluded, so
        // saving it again under its current name is allowed.
        String normalizedName = mapping.getName().trim().toLowerCase(Locale.ROOT);
        for (ImportMapping other : all) {
            if (!other.getId().equals(mapping.getId())
                    && other.getKind() == mapping.getKind()
                    && other.getName().trim().toLowerCase(Locale.ROOT).equals(normalizedName)) {
                throw new IllegalArgumentException(mapping.getKind() == PaymentKind.CREDIT_TRANSFER
                        ? ServiceText.t("mapping.problem.duplicateName.creditTransfer", other.getName())
                        : ServiceText.t("mapping.problem.duplicateName.directDebit", other.getName()));
            }
        }

        // An existing id is replaced at its position, which keeps file order. createdAt comes from
        // the stored copy and updatedAt is the current time, whatever the caller passed.
        ImportMapping stored = null;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId().equals(mapping.getId())) {
                stored = new ImportMapping(mapping.getId(), mapping.getName().trim(),
                        mapping.getKind(), mapping.getColumns(), all.get(i).getCreatedAt(),
                        System.currentTimeMillis());
                all.set(i, stored);
                break;
            }
        }
        // A new id is appended and keeps the caller's timestamps unchanged.
        if (stored == null) {
            stored = new ImportMapping(mapping.getId(), mapping.getName().trim(),
                    mapping.getKind(), mapping.getColumns(), mapping.getCreatedAt(), mapping.getUpdatedAt());
            all.add(stored);
        }

        // When the store was unreadable, the loaded list is empty, so the rewritten file holds
        // only this mapping. The original survives in the backup copy.
        write(all, current);
        return stored;
    }

    /**
     * Deletes the mapping with the given id and rewrites the store (with a
     * backup if the store was unreadable). Nothing is written when the id is
     * unknown.
     *
     * @return {@code true} if a mapping was removed
     */
    public synchronized boolean delete(String id) throws IOException {
        LoadResult current = load();
        List<ImportMapping> all = current.mappings;
        // Ids are unique after a load, so the first match is the only one. A null id matches
        // nothing.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId().equals(id)) {
                all.remove(i);
                write(all, current);
                return true;
            }
        }
        return false;
    }

    // ---- load ----------------------------------------------------------

    private LoadResult load() {
        // There is no caching: every public operation rereads the file, so edits made outside this
        // instance are picked up.
        File file = file();
        if (!file.exists()) {
            return LoadResult.empty();
        }
        StoreDocument document;
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            document = gson.fromJson(reader, StoreDocument.class);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unreadable mapping store: " + file.getAbsolutePath(), e);
            return LoadResult.unreadable(ServiceText.t("mapping.store.unreadable"));
        }
        // Gson yields null for an empty or whitespace-only file.
        if (document == null) {
            return LoadResult.unreadable(ServiceText.t("mapping.store.empty"));
        }
        // This null check must come first, because the next comparison unboxes the Integer.
        if (document.formatVersion == null) {
            return LoadResult.unreadable(ServiceText.t("mapping.store.noFormatVersion"));
        }
        if (document.formatVersion != FORMAT_VERSION) {
            return LoadResult.unreadable(ServiceText.t("mapping.store.unsupportedFormatVersion",
                    String.valueOf(document.formatVersion)));
        }

        LoadResult result = LoadResult.empty();
        // A versioned document without a mappings array is a readable, empty store.
        if (document.mappings == null) {
            return result;
        }
        for (int i = 0; i < document.mappings.size(); i++) {
            // Positions in problem messages are 1-based.
            ImportMapping mapping = toDomain(document.mappings.get(i), i + 1, result.problems);
            if (mapping == null) {
                continue; // problem already recorded
            }
            // Ids are compared after trimming. The first occurrence wins and later ones are
            // skipped.
            if (containsId(result.mappings, mapping.getId())) {
                result.problems.add(ServiceText.t("mapping.skipped.duplicateId", String.valueOf(i + 1), mapping.getName()));
                continue;
            }
            result.mappings.add(mapping);
        }
        return result;
    }

    /**
     * Checks run in a fixed order: null entry, blank id, unknown kind, missing columns,
     * constructor rejection, then definition problems. The first failure records one problem and
     * returns null.
     */
    private static ImportMapping toDomain(MappingEntry entry, int position, List<String> problems) {
        if (entry == null) {
            problems.add(ServiceText.t("mapping.skipped.empty", String.valueOf(position)));
            return null;
        }
        String label = String.valueOf(position);
        // A blank id counts as missing. The kept id is trimmed.
        if (entry.id == null || entry.id.trim().isEmpty()) {
            problems.add(entry.name != null
                    ? ServiceText.t("mapping.skipped.noId.named", entry.name)
                    : ServiceText.t("mapping.skipped.noId.position", label));
            return null;
        }
        // Kinds must match the enum name exactly and case-sensitively, so "credit_transfer" is
        // skipped as unknown.
        PaymentKind kind = paymentKindOf(entry.paymentKind);
        if (kind == null) {
            problems.add(entry.name != null
                    ? ServiceText.t("mapping.skipped.unknownKind.named", entry.name, entry.paymentKind)
                    : ServiceText.t("mapping.skipped.unknownKind.position", label, entry.paymentKind));
            return null;
        }
        if (entry.columns == null) {
            problems.add(entry.name != null
                    ? ServiceText.t("mapping.skipped.noColumns.named", entry.name)
                    : ServiceText.t("mapping.skipped.noColumns.position", label));
            return null;
        }
        ImportMapping mapping;
        try {
            // Absent timestamps load as 0.
            mapping = new ImportMapping(entry.id.trim(), entry.name == null ? null : entry.name.trim(),
                    kind, entry.columns, entry.createdAt == null ? 0L : entry.createdAt,
                    entry.updatedAt == null ? 0L : entry.updatedAt);
        } catch (RuntimeException e) {
            // The exception message becomes the reason shown for the skipped entry.
            problems.add(skippedWithReason(entry.name, label, e.getMessage()));
            return null;
        }
        // Lenient load: an entry that cannot be used as-is (such as a repeated
        // CSV header) is skipped like any other corrupted entry instead of
        // aborting the whole load.
        List<String> definitionProblems = MappingCompatibility.definitionProblems(mapping);
        if (!definitionProblems.isEmpty()) {
            problems.add(skippedWithReason(entry.name, label, join(definitionProblems, " ")));
            return null;
        }
        return mapping;
    }

    private static String skippedWithReason(String name, String label, String reason) {
        return name != null
                ? ServiceText.t("mapping.skipped.reason.named", name, reason)
                : ServiceText.t("mapping.skipped.reason.position", label, reason);
    }

    /**
     * Returns null for an unknown name instead of throwing as valueOf does.
     */
    private static PaymentKind paymentKindOf(String name) {
        if (name == null) {
            return null;
        }
        for (PaymentKind kind : PaymentKind.values()) {
            if (kind.name().equals(name)) {
                return kind;
            }
        }
        return null;
    }

    private static boolean containsId(List<ImportMapping> mappings, String id) {
        for (ImportMapping mapping : mappings) {
            if (mapping.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ---- write ---------------------------------------------------------

    private void write(List<ImportMapping> mappings, LoadResult current) throws IOException {
        File file = file();
        // The backup happens before the directory, temp file or move are touched. If the copy
        // fails, the exception stops the write and the original stays in place.
        backupUnreadableOriginal(file, current);

        // The absolute form gives a relative path a parent in the working directory.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            Files.createDirectories(dir.toPath());
        }
        StoreDocument document = new StoreDocument();
        document.formatVersion = FORMAT_VERSION;
        document.mappings = new ArrayList<>(mappings.size());
        for (ImportMapping mapping : mappings) {
            document.mappings.add(MappingEntry.of(mapping));
        }

        // Atomic write: full serialization in a temporary file in the same
        // directory (same file system), then atomic move.
        Path tmp = Files.createTempFile(dir != null ? dir.toPath() : file.toPath().getParent(),
                DEFAULT_FILE_NAME + ".", ".tmp");
        // The temp file name starts with the default file name even when the store path is
        // overridden.
        try {
            try (Writer writer = new OutputStreamWriter(Files.newOutputStream(tmp), StandardCharsets.UTF_8)) {
                gson.toJson(document, writer);
            }
            moveIntoPlace(tmp, file.toPath());
        } finally {
            // After a successful move the temp file no longer exists. When serialization fails,
            // this removes the partial file and the destination keeps its previous content.
            Files.deleteIfExists(tmp);
        }
    }

    /** Atomic move, downgraded to a plain replacing move when the file system does not support it. */
    private static void moveIntoPlace(Path tmp, Path destination) throws IOException {
        try {
            Files.move(tmp, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * When the store was unreadable, a copy of the original is preserved
     * before it is overwritten, so its content is never lost.
     */
    private static void backupUnreadableOriginal(File file, LoadResult current) throws IOException {
        if (!current.unreadable || !file.exists()) {
            return;
        }
        // The stamp uses local time at one-second resolution. Backups made within the same second
        // get "<stamp>-2", "<stamp>-3" and so on.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date());
        Path backup = file.toPath().resolveSibling(file.getName() + ".corrupt-" + stamp);
        int n = 2;
        while (Files.exists(backup)) {
            backup = file.toPath().resolveSibling(file.getName() + ".corrupt-" + stamp + "-" + n);
            n++;
        }
        // Without REPLACE_EXISTING the copy fails if the name was taken meanwhile. That aborts the
        // write rather than overwriting an earlier backup.
        Files.copy(file.toPath(), backup);
        LOGGER.warning("Unreadable mapping store preserved as " + backup);
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // An empty list yields an empty string, and there is never a leading separator.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    // ---- JSON model ----------------------------------------------------

    /**
     * The stored document: a top-level {@code formatVersion} and the list of
     * stored mappings (any payment kind).
     */
    private static final class StoreDocument {
        /**
         * Boxed so that an absent field reads as null and is told apart from 0.
         */
        Integer formatVersion;
        List<MappingEntry> mappings;
    }

    /** One stored mapping. Deliberately lenient: validation is the store's job. */
    private static final class MappingEntry {
        String id;
        String name;
        String paymentKind;
        Map<String, String> columns;
        /**
         * Boxed so that absent timestamps can be told apart; the load turns them into 0.
         */
        Long createdAt;
        Long updatedAt;

        static MappingEntry of(ImportMapping mapping) {
            MappingEntry entry = new MappingEntry();
            entry.id = mapping.getId();
            entry.name = mapping.getName();
            entry.paymentKind = mapping.getKind().name();
            // Copied into a LinkedHashMap so the written column order follows the mapping's
            // iteration order.
            entry.columns = new LinkedHashMap<>(mapping.getColumns());
            entry.createdAt = mapping.getCreatedAt();
            entry.updatedAt = mapping.getUpdatedAt();
            return entry;
        }
    }

    /** Raw load result; {@code unreadable} means the original must be backed up before a write. */
    private static final class LoadResult {
        /**
         * Each result gets fresh lists. load fills them, and save and delete modify them before
         * writing.
         */
        final List<ImportMapping> mappings = new ArrayList<>();
        final List<String> problems = new ArrayList<>();
        boolean unreadable;

        static LoadResult empty() {
            return new LoadResult();
        }

        static LoadResult unreadable(String problem) {
            LoadResult result = new LoadResult();
            result.unreadable = true;
            result.problems.add(problem);
            return result;
        }
    }
}
