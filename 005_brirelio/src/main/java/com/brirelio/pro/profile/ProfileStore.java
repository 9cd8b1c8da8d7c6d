/*
 * Keeps debtor and creditor payment profiles in one versioned JSON document and rewrites the whole
 * document on every change. Each profile method is synchronized on the instance and starts with a
 * fresh load(), which parses the file, rejects a missing or unsupported format version, and turns
 * entries into validated profiles while collecting skip messages in a LoadResult. Save and delete
 * edit the lists of that LoadResult and hand it to write(). write() serializes everything to a
 * temporary file in the same directory and moves it over the store, first copying an unreadable
 * original aside. Nothing is cached between calls, and the file location is resolved again on each
 * call.
 */
package com.brirelio.pro.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PostalAddress;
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
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and atomically writes debtor and creditor payment profiles stored in a local JSON file.
 * The store file path is resolved as follows:
 * <ol>
 *   <li><b>Fixed file</b> passed to the constructor, if any.</li>
 *   <li><b>System property</b> {@code sepa.profiles.file} — explicit override.</li>
 *   <li><b>Default:</b> {@code ~/.sepa-generator-pro-payment-profiles.json}, after a one-time migration of the
 *       legacy file.</li>
 * </ol>
 */
public final class ProfileStore {

    private static final Logger LOGGER = Logger.getLogger(ProfileStore.class.getName());

    /**
     * A non-empty value overrides the default location in both file() and
     * locateWithoutMigration(), but a file given to the constructor still wins.
     */
    public static final String OVERRIDE_PROPERTY = "sepa.profiles.file";

    /**
     * Both names are resolved against the user.home system property; the legacy name is only
     * consulted for migration or fallback.
     */
    private static final String DEFAULT_FILE_NAME = ".sepa-generator-pro-payment-profiles.json";
    private static final String LEGACY_FILE_NAME = ".sepa-generator-payment-profiles.json";

    /** Supported format version of the local profile store. */
    static final int FORMAT_VERSION = 1;

    /**
     * Pretty printing keeps the store human-readable. Without serializeNulls, Gson leaves null
     * fields out of the written JSON.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null means the location is worked out again by file() on every call.
     */
    private final File fixedFile;

    public ProfileStore() {
        this.fixedFile = null;
    }

    /** Uses exactly this file, ignoring system properties. */
    public ProfileStore(File fixedFile) {
        this.fixedFile = fixedFile;
    }

    /**
     * Resolution order is fixed file, then a non-empty override property, then the default
     * location in the user's home. Because load() and write() both call this, a property set after
     * construction takes effect on the next operation.
     */
    public File file() {
        if (fixedFile != null) {
            return fixedFile;
        }
        // An empty property value is treated like an unset one and falls through to the default.
        String override = System.getProperty(OVERRIDE_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return new File(override);
        }
        return resolveDefaultFile(new File(System.getProperty("user.home")));
    }

    /**
     * Locates the profile store without triggering the legacy {@link LegacyDataMigration migration}:
     * the system property override wins; otherwise the current user-home file is used, falling back
     * on the legacy file when it exists and the current one does not.
     */
    public static File locateWithoutMigration() {
        String override = System.getProperty(OVERRIDE_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return new File(override);
        }
        File home = new File(System.getProperty("user.home"));
        File current = new File(home, DEFAULT_FILE_NAME);
        File legacy = new File(home, LEGACY_FILE_NAME);
        // Neither file present gives current. Only a regular legacy file present gives legacy.
        // Both present gives current. The legacy file must be a regular file (isFile), while the
        // current one only has to exist.
        return current.exists() || !legacy.isFile() ? current : legacy;
    }

    /** Resolves the default file location, migrating the legacy store once if needed. */
    static File resolveDefaultFile(File home) {
        File current = new File(home, DEFAULT_FILE_NAME);
        File legacy = new File(home, LEGACY_FILE_NAME);
        // The store location is whatever migrateOnce returns, so callers must use the result
        // rather than assume the current name.
        return LegacyDataMigration.migrateOnce(current, legacy);
    }

    /** Saved debtor profiles in stored order; empty when the store is absent or unreadable. */
    public synchronized List<DebtorProfile> listDebtorProfiles() {
        // The list is built by this call's own load, so changing it affects neither the file nor
        // later calls.
        return load().debtorProfiles;
    }

    /** Saved creditor profiles in stored order; empty when the store is absent or unreadable. */
    public synchronized List<CreditorProfile> listCreditorProfiles() {
        return load().creditorProfiles;
    }

    /**
     * A null id, a missing file, an unreadable store or no match all give null. Otherwise this is
     * a linear scan of freshly loaded profiles.
     */
    public synchronized DebtorProfile findDebtorById(String id) {
        if (id == null) return null;
        for (DebtorProfile p : load().debtorProfiles) {
            if (id.equals(p.getId())) return p;
        }
        return null;
    }

    public synchronized CreditorProfile findCreditorById(String id) {
        if (id == null) return null;
        for (CreditorProfile p : load().creditorProfiles) {
            if (id.equals(p.getId())) return p;
        }
        return null;
    }

    /** False when the store file exists but could not be read as a supported profile store. */
    public synchronized boolean isReadable() {
        // A missing file counts as readable, because load() returns an empty result without the
        // unreadable flag.
        return !load().unreadable;
    }

    /** Problems detected while reading the store (unreadable file or skipped entries), if any. */
    public synchronized List<String> loadProblems() {
        // Holds one message for an unreadable store, or one message per skipped entry. It is empty
        // when the file is absent or every entry loaded.
        return load().problems;
    }

    /**
     * Creates or replaces a debtor profile (matched by id). The original {@code createdAt} of an
     * existing profile is preserved; {@code updatedAt} is set to now. Rejects invalid profiles and
     * duplicate names (compared trimmed and case-insensitively).
     */
    public synchronized DebtorProfile saveDebtor(DebtorProfile profile) throws IOException {
        // Validation runs before the file is read, so an invalid profile throws without touching
        // disk. The message is a header line followed by one problem per line.
        List<String> problems = ProfileValidation.debtorProblems(profile);
        if (!problems.isEmpty()) {
            throw new IllegalArgumentException(ServiceText.t("profile.store.cannotSave") + "\n" + join(problems, "\n"));
        }
        LoadResult state = load();
        List<DebtorProfile> profiles = state.debtorProfiles;
        // The entry with the same id is excluded from the comparison, so re-saving a profile under
        // its own name passes. The flag only selects the debtor wording.
        requireUniqueName(profiles, profile.getId(), profile.getName(), true);
        DebtorProfile stored = null;
        // Loaded profiles always have a non-blank id, because toDebtor skips the rest, so getId()
        // here is never null. An existing entry keeps its stored createdAt, and updatedAt becomes
        // the current time.
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId().equals(profile.getId())) {
                stored = rebuildDebtor(profile, profiles.get(i).getCreatedAt(), System.currentTimeMillis());
                profiles.set(i, stored);
                break;
            }
        }
        // A new profile keeps the caller's own timestamps unchanged. A profile passed with
        // createdAt 0 and updatedAt 0 is stored with both still 0.
        if (stored == null) {
            stored = rebuildDebtor(profile, profile.getCreatedAt(), profile.getUpdatedAt());
            profiles.add(stored);
        }
        // Only profiles that loaded cleanly are written back, so entries skipped during load
        // disappear from the file on any save. Saving over an unreadable store writes just this
        // profile, and the old content survives only in the backup copy.
        write(state);
        return stored;
    }

    /** Creates or replaces a creditor profile (matched by id); same rules as {@link #saveDebtor}. */
    public synchronized CreditorProfile saveCreditor(CreditorProfile profile) throws IOException {
        // Same flow as saveDebtor, but with creditor validation and the creditor duplicate-name
        // message.
        List<String> problems = ProfileValidation.creditorProblems(profile);
        if (!problems.isEmpty()) {
            throw new IllegalArgumentException(ServiceText.t("profile.store.cannotSave") + "\n" + join(problems, "\n"));
        }
        LoadResult state = load();
        List<CreditorProfile> profiles = state.creditorProfiles;
        requireUniqueName(profiles, profile.getId(), profile.getName(), false);
        CreditorProfile stored = null;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId().equals(profile.getId())) {
                stored = rebuildCreditor(profile, profiles.get(i).getCreatedAt(), System.currentTimeMillis());
                profiles.set(i, stored);
                break;
            }
        }
        if (stored == null) {
            stored = rebuildCreditor(profile, profile.getCreatedAt(), profile.getUpdatedAt());
            profiles.add(stored);
        }
        write(state);
        return stored;
    }

    /** Deletes a debtor profile by id; returns true when something was removed. */
    public synchronized boolean deleteDebtor(String id) throws IOException {
        // A null or unknown id returns false without writing. Load already drops duplicate ids, so
        // removing the first match removes the only one. A successful delete also drops any
        // entries that were skipped on load.
        LoadResult state = load();
        List<DebtorProfile> profiles = state.debtorProfiles;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId().equals(id)) {
                profiles.remove(i);
                write(state);
                return true;
            }
        }
        return false;
    }

    /** Deletes a creditor profile by id; returns true when something was removed. */
    public synchronized boolean deleteCreditor(String id) throws IOException {
        LoadResult state = load();
        List<CreditorProfile> profiles = state.creditorProfiles;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId().equals(id)) {
                profiles.remove(i);
                write(state);
                return true;
            }
        }
        return false;
    }

    /**
     * Names are compared trimmed and lower-cased with the root locale, so "  Main Account "
     * clashes with "main account". Profiles with a null name are ignored. The caller's name must
     * be non-null, which the earlier validation guarantees by rejecting blank names.
     */
    private static void requireUniqueName(List<? extends PaymentProfile> existing, String selfId, String name, boolean debtor) {
        String normalized = name.trim().toLowerCase(Locale.ROOT);
        for (PaymentProfile other : existing) {
            if (other.getId().equals(selfId)) continue;
            if (other.getName() != null && other.getName().trim().toLowerCase(Locale.ROOT).equals(normalized)) {
                throw new IllegalArgumentException(debtor
                        ? ServiceText.t("profile.problem.duplicateName.debtor", other.getName())
                        : ServiceText.t("profile.problem.duplicateName.creditor", other.getName()));
            }
        }
    }

    /**
     * Only the display name is trimmed here. Every other field is copied as given, and the two
     * timestamps are replaced by the arguments.
     */
    private static DebtorProfile rebuildDebtor(DebtorProfile p, long createdAt, long updatedAt) {
        return new DebtorProfile(
                p.getId(), p.getName().trim(), p.getDebtorName(), p.getIban(), p.getBic(),
                p.getInitiatingPartyName(), p.getInitiatingPartyIdentifier(),
                p.getAddress(), createdAt, updatedAt);
    }

    private static CreditorProfile rebuildCreditor(CreditorProfile p, long createdAt, long updatedAt) {
        return new CreditorProfile(
                p.getId(), p.getName().trim(), p.getCreditorName(), p.getIban(), p.getBic(),
                p.getCreditorId(), p.getInitiatingPartyIdentifier(), createdAt, updatedAt);
    }

    /**
     * Any exception while opening or parsing, including malformed JSON or an I/O error, marks the
     * store unreadable. Gson returns null for an empty file, which is reported separately.
     */
    private LoadResult load() {
        File f = file();
        if (!f.exists()) {
            return LoadResult.empty();
        }
        StoreDocument doc;
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            doc = gson.fromJson(r, StoreDocument.class);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unreadable profile store: " + f.getAbsolutePath(), e);
            return LoadResult.unreadable(ServiceText.t("profile.store.unreadable"));
        }
        if (doc == null) {
            return LoadResult.unreadable(ServiceText.t("profile.store.empty"));
        }
        // This null check must come before the comparison below, which unboxes the Integer.
        if (doc.formatVersion == null) {
            return LoadResult.unreadable(ServiceText.t("profile.store.noFormatVersion"));
        }
        if (doc.formatVersion != FORMAT_VERSION) {
            return LoadResult.unreadable(ServiceText.t("profile.store.unsupportedFormatVersion", String.valueOf(doc.formatVersion)));
        }
        // Problems with individual entries only add messages. They never set the unreadable flag,
        // so the valid entries remain usable and writable.
        LoadResult result = LoadResult.empty();
        loadDebtors(doc, result);
        loadCreditors(doc, result);
        return result;
    }

    /**
     * A missing list means no debtors. Positions are 1-based, and the first entry with a given id
     * wins: ids a, b, a keep the first two and report position 3 as a duplicate.
     */
    private static void loadDebtors(StoreDocument doc, LoadResult result) {
        if (doc.debtorProfiles == null) {
            return;
        }
        for (int i = 0; i < doc.debtorProfiles.size(); i++) {
            DebtorProfile p = toDebtor(doc.debtorProfiles.get(i), i + 1, result.problems);
            if (p == null) continue;
            if (containsId(result.debtorProfiles, p.getId())) {
                result.problems.add(ServiceText.t("profile.skipped.debtor.duplicateId", String.valueOf(i + 1), p.getName()));
            } else {
                result.debtorProfiles.add(p);
            }
        }
    }

    private static void loadCreditors(StoreDocument doc, LoadResult result) {
        if (doc.creditorProfiles == null) {
            return;
        }
        for (int i = 0; i < doc.creditorProfiles.size(); i++) {
            CreditorProfile p = toCreditor(doc.creditorProfiles.get(i), i + 1, result.problems);
            if (p == null) continue;
            if (containsId(result.creditorProfiles, p.getId())) {
                result.problems.add(ServiceText.t("profile.skipped.creditor.duplicateId", String.valueOf(i + 1), p.getName()));
            } else {
                result.creditorProfiles.add(p);
            }
        }
    }

    /**
     * A null entry is reported by position. A blank id is reported by name when one exists,
     * otherwise by position. The id and the text fields are trimmed, and missing timestamps become
     * 0.
     */
    private static DebtorProfile toDebtor(DebtorEntry e, int position, List<String> problems) {
        if (e == null) {
            problems.add(ServiceText.t("profile.skipped.debtor.empty", String.valueOf(position)));
            return null;
        }
        String pos = String.valueOf(position);
        if (e.id == null || e.id.trim().isEmpty()) {
            problems.add(e.name != null
                    ? ServiceText.t("profile.skipped.debtor.noId.named", e.name)
                    : ServiceText.t("profile.skipped.debtor.noId.position", pos));
            return null;
        }
        DebtorProfile p;
        // Exceptions thrown while building the model objects become skip messages, so one bad
        // entry cannot abort the whole load.
        try {
            // The JSON field initiatingPartySiret becomes the identifier's id. The creditor entry
            // stores the same value under initiatingPartyId.
            p = new DebtorProfile(e.id.trim(), trimOrNull(e.name), trimOrNull(e.debtorName),
                    trimOrNull(e.iban), trimOrNull(e.bic),
                    trimOrNull(e.initiatingPartyName),
                    InitiatingPartyIdentifier.of(e.initiatingPartySiret, e.initiatingPartySchemeCode,
                            e.initiatingPartySchemeProprietary, e.initiatingPartyIssuer),
                    e.address == null ? null : e.address.toModel(),
                    e.createdAt == null ? 0L : e.createdAt, e.updatedAt == null ? 0L : e.updatedAt);
        } catch (RuntimeException ex) {
            problems.add(debtorSkipped(e.name, pos, ex.getMessage()));
            return null;
        }
        // Entries are checked with the same rules used on save, so a stored profile that would be
        // rejected on save is skipped here.
        List<String> profileProblems = ProfileValidation.debtorProblems(p);
        if (!profileProblems.isEmpty()) {
            problems.add(debtorSkipped(e.name, pos, join(profileProblems, " ")));
            return null;
        }
        return p;
    }

    /**
     * Same steps as toDebtor, but without an address or initiating party name, and with a creditor
     * id instead.
     */
    private static CreditorProfile toCreditor(CreditorEntry e, int position, List<String> problems) {
        if (e == null) {
            problems.add(ServiceText.t("profile.skipped.creditor.empty", String.valueOf(position)));
            return null;
        }
        String pos = String.valueOf(position);
        if (e.id == null || e.id.trim().isEmpty()) {
            problems.add(e.name != null
                    ? ServiceText.t("profile.skipped.creditor.noId.named", e.name)
                    : ServiceText.t("profile.skipped.creditor.noId.position", pos));
            return null;
        }
        CreditorProfile p;
        try {
            p = new CreditorProfile(e.id.trim(), trimOrNull(e.name), trimOrNull(e.creditorName),
                    trimOrNull(e.iban), trimOrNull(e.bic), trimOrNull(e.creditorId),
                    InitiatingPartyIdentifier.of(e.initiatingPartyId, e.initiatingPartySchemeCode,
                            e.initiatingPartySchemeProprietary, e.initiatingPartyIssuer),
                    e.createdAt == null ? 0L : e.createdAt, e.updatedAt == null ? 0L : e.updatedAt);
        } catch (RuntimeException ex) {
            problems.add(creditorSkipped(e.name, pos, ex.getMessage()));
            return null;
        }
        List<String> profileProblems = ProfileValidation.creditorProblems(p);
        if (!profileProblems.isEmpty()) {
            problems.add(creditorSkipped(e.name, pos, join(profileProblems, " ")));
            return null;
        }
        return p;
    }

    /**
     * When the entry has a name the message refers to it by name, otherwise by its 1-based
     * position.
     */
    private static String debtorSkipped(String name, String pos, String reason) {
        return name != null
                ? ServiceText.t("profile.skipped.debtor.reason.named", name, reason)
                : ServiceText.t("profile.skipped.debtor.reason.position", pos, reason);
    }

    private static String creditorSkipped(String name, String pos, String reason) {
        return name != null
                ? ServiceText.t("profile.skipped.creditor.reason.named", name, reason)
                : ServiceText.t("profile.skipped.creditor.reason.position", pos, reason);
    }

    private static String trimOrNull(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * Matches on exact id after trimming on load, so ids differing only in case count as distinct.
     */
    private static boolean containsId(List<? extends PaymentProfile> profiles, String id) {
        for (PaymentProfile p : profiles) {
            if (p.getId().equals(id)) return true;
        }
        return false;
    }

    /**
     * The backup is taken before anything is written, while the unreadable original is still in
     * place.
     */
    private void write(LoadResult state) throws IOException {
        File f = file();
        backupUnreadableOriginal(f, state);

        // Missing parent directories are created so that a first save to a new path works.
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            Files.createDirectories(dir.toPath());
        }

        StoreDocument doc = new StoreDocument();
        doc.formatVersion = FORMAT_VERSION;
        doc.debtorProfiles = new ArrayList<>(state.debtorProfiles.size());
        for (DebtorProfile d : state.debtorProfiles) {
            doc.debtorProfiles.add(DebtorEntry.of(d));
        }
        doc.creditorProfiles = new ArrayList<>(state.creditorProfiles.size());
        for (CreditorProfile c : state.creditorProfiles) {
            doc.creditorProfiles.add(CreditorEntry.of(c));
        }

        // The temporary file goes in the destination's directory, so the move below is a rename
        // within one filesystem.
        Path tmp = Files.createTempFile(
                dir != null ? dir.toPath() : f.toPath().getParent(),
                ".sepa-generator-pro-payment-profiles.json.", ".tmp");
        try {
            try (Writer w = new OutputStreamWriter(Files.newOutputStream(tmp), StandardCharsets.UTF_8)) {
                gson.toJson(doc, w);
            }
            moveIntoPlace(tmp, f.toPath());
        } finally {
            // After a successful move the temporary file no longer exists, so this only removes
            // leftovers when serializing or moving threw.
            Files.deleteIfExists(tmp);
        }
    }

    /**
     * An atomic replace is tried first. If the filesystem cannot do that, a plain replacing move
     * is used instead.
     */
    private static void moveIntoPlace(Path tmp, Path destination) throws IOException {
        try {
            Files.move(tmp, destination,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ex) {
            Files.move(tmp, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Runs only when the last load flagged the file unreadable and the file still exists. The copy
     * is named <name>.corrupt-<stamp> using local time to the second, and then -2, -3 and so on
     * when that name is taken, because Files.copy without REPLACE_EXISTING fails on an existing
     * target.
     */
    private static void backupUnreadableOriginal(File f, LoadResult state) throws IOException {
        if (!state.unreadable || !f.exists()) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date());
        Path backup = f.toPath().resolveSibling(f.getName() + ".corrupt-" + stamp);
        int n = 2;
        while (Files.exists(backup)) {
            backup = f.toPath().resolveSibling(f.getName() + ".corrupt-" + stamp + "-" + n);
            n++;
        }
        Files.copy(f.toPath(), backup);
        LOGGER.warning("Unreadable profile store preserved as " + backup);
    }

    /**
     * The separator goes only between items; an empty list gives an empty string.
     */
    private static String join(List<String> values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(v);
        }
        return sb.toString();
    }

    // --- JSON representation (versioned object, lists inside) -----------------

    private static final class StoreDocument {
        /**
         * Boxed so that a missing field reads as null, which load() reports instead of taking it
         * as 0.
         */
        Integer formatVersion;
        List<DebtorEntry> debtorProfiles;
        List<CreditorEntry> creditorProfiles;
    }

    /**
     * Field names here are the JSON keys, so renaming a field changes the file format. The boxed
     * timestamps let a missing value be told apart from 0.
     */
    private static final class DebtorEntry {
        String id;
        String name;
        String debtorName;
        String iban;
        String bic;
        String initiatingPartyName;
        String initiatingPartySiret;
        String initiatingPartySchemeCode;
        String initiatingPartySchemeProprietary;
        String initiatingPartyIssuer;
        AddressEntry address;
        Long createdAt;
        Long updatedAt;

        static DebtorEntry of(DebtorProfile p) {
            DebtorEntry e = new DebtorEntry();
            e.id = p.getId();
            e.name = p.getName();
            e.debtorName = p.getDebtorName();
            e.iban = p.getIban();
            e.bic = p.getBic();
            e.initiatingPartyName = p.getInitiatingPartyName();
            // When there is no identifier, all four identifier fields stay null and are left out
            // of the JSON.
            InitiatingPartyIdentifier identifier = p.getInitiatingPartyIdentifier();
            if (identifier != null) {
                e.initiatingPartySiret = identifier.getId();
                e.initiatingPartySchemeCode = identifier.getSchemeCode();
                e.initiatingPartySchemeProprietary = identifier.getSchemeProprietary();
                e.initiatingPartyIssuer = identifier.getIssuer();
            }
            // A profile without an address gives a null entry, which is then omitted from the
            // output.
            e.address = AddressEntry.of(p.getAddress());
            e.createdAt = p.getCreatedAt();
            e.updatedAt = p.getUpdatedAt();
            return e;
        }
    }

    private static final class CreditorEntry {
        String id;
        String name;
        String creditorName;
        String iban;
        String bic;
        String creditorId;
        String initiatingPartyId;
        String initiatingPartySchemeCode;
        String initiatingPartySchemeProprietary;
        String initiatingPartyIssuer;
        Long createdAt;
        Long updatedAt;

        static CreditorEntry of(CreditorProfile p) {
            CreditorEntry e = new CreditorEntry();
            e.id = p.getId();
            e.name = p.getName();
            e.creditorName = p.getCreditorName();
            e.iban = p.getIban();
            e.bic = p.getBic();
            e.creditorId = p.getCreditorId();
            InitiatingPartyIdentifier identifier = p.getInitiatingPartyIdentifier();
            if (identifier != null) {
                e.initiatingPartyId = identifier.getId();
                e.initiatingPartySchemeCode = identifier.getSchemeCode();
                e.initiatingPartySchemeProprietary = identifier.getSchemeProprietary();
                e.initiatingPartyIssuer = identifier.getIssuer();
            }
            e.createdAt = p.getCreatedAt();
            e.updatedAt = p.getUpdatedAt();
            return e;
        }
    }

    /**
     * Flat mirror of PostalAddress; toModel passes the five fields back in the same order.
     */
    private static final class AddressEntry {
        String street;
        String buildingNumber;
        String postcode;
        String town;
        String country;

        static AddressEntry of(PostalAddress a) {
            if (a == null) {
                return null;
            }
            AddressEntry e = new AddressEntry();
            e.street = a.getStreet();
            e.buildingNumber = a.getBuildingNumber();
            e.postcode = a.getPostcode();
            e.town = a.getTown();
            e.country = a.getCountry();
            return e;
        }

        PostalAddress toModel() {
            return new PostalAddress(street, buildingNumber, postcode, town, country);
        }
    }

    /**
     * A mutable carrier shared by load, save, delete and write. Save and delete change its lists
     * in place before passing it to write(). The unreadable flag is set only through the
     * unreadable factory.
     */
    private static final class LoadResult {
        final List<DebtorProfile> debtorProfiles = new ArrayList<>();
        final List<CreditorProfile> creditorProfiles = new ArrayList<>();
        final List<String> problems = new ArrayList<>();
        boolean unreadable;

        static LoadResult empty() {
            return new LoadResult();
        }

        static LoadResult unreadable(String problem) {
            LoadResult r = new LoadResult();
            r.unreadable = true;
            r.problems.add(problem);
            return r;
        }
    }
}
