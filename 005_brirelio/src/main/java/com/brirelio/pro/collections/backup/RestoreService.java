/*
 * Verifies an encrypted backup and then replaces the live collections and payments dossiers, the
 * profiles, the mappings and the business configuration with its contents. inspect decrypts and
 * unpacks the file. It checks the manifest counts and the archive hashes of both dossiers, and
 * loads profiles and mappings through their own stores in a temporary folder. It returns a
 * VerifiedBackup holding the exact bytes to write plus any warnings. describeCurrent reads the
 * live files in a similar way for comparison. restore opens both workspace services and captures
 * the current data. It then refuses, writes an encrypted safety snapshot, or proceeds without one,
 * and hands an ordered item list to RestoreTransaction, which keeps the replaced files in a
 * timestamped pre-restore folder.
 */
package com.brirelio.pro.collections.backup;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brirelio.pro.collections.CollectionsWorkspaceService;
import com.brirelio.pro.collections.export.ExportArchive;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.payments.PaymentsWorkspaceService;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.payments.store.PaymentsStore;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.service.i18n.ServiceText;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Inspects, verifies, and restores the collections dossier backups of the Pro
 * edition. The package is decrypted and every hash verified before the
 * current dossier is touched, and the replacement then goes through a
 * single transaction.
 *
 * <p>The current workspace is never merged with a backup. Profiles and
 * mappings are always replaced, by empty ones when the backup has none; the
 * business configuration sections are replaced only when the backup contains
 * them.</p>
 */
public final class RestoreService {

    /** Upper bound for an accepted backup file, before decryption is attempted. */
    static final long MAX_BACKUP_FILE_BYTES = 1140850688L;

    /** Folder under the dossier where safety snapshots are retained. */
    static final String PRE_RESTORE_DIRECTORY = "pre-restore";

    /** File name prefix of the safety snapshot written before a restore. */
    static final String SAFETY_PREFIX = "SEPA-Generator-Pro-PreRestore-";

    /** Neutral empty entries substituted when a backup carries no profiles or mappings. */
    static final String EMPTY_PROFILES =
            "{\n  \"formatVersion\": 1,\n  \"debtorProfiles\": [],\n  \"creditorProfiles\": []\n}";
    static final String EMPTY_MAPPINGS = "{\n  \"formatVersion\": 1,\n  \"mappings\": []\n}";

    /**
     * Both dossiers use the same three names below, resolved against their own directory.
     */
    private static final String WORKSPACE_FILE = "workspace.json";
    private static final String PREVIOUS_FILE = "workspace.prev.json";
    private static final String ARCHIVE_DIRECTORY = "archive";
    /**
     * Always applied to the instant converted to UTC, with a literal Z appended by the callers, so
     * folder names and snapshot names share one form.
     */
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    /**
     * Made absolute in the constructor, so every item target and the retain folder resolve the
     * same way whatever the working directory.
     */
    private final Path collectionsDirectory;
    private final Path paymentsDirectory;
    /**
     * Locations of the profiles, mappings and business configuration files that inspect reads and
     * restore overwrites.
     */
    private final PortableConfiguration.Sources sources;
    /**
     * Passed to BackupCrypto.encrypt when the safety snapshot is sealed; package-private and
     * mutable so it can be changed before restore is called.
     */
    int iterations = 600000;
    /**
     * Handed to RestoreTransaction.apply; the default lambda does nothing at each step.
     */
    RestoreTransaction.Hook hook = step -> { };
    /** Seam over the safety snapshot write. */
    SafetyWriter safetyWriter = RestoreService::writeSafetyCopy;

    /**
     * @param paymentsDirectory the payments module dossier; the payment side is
     *                          restored together with the collections one, in
     *                          the same transaction
     */
    public RestoreService(Path collectionsDirectory, Path paymentsDirectory,
                          PortableConfiguration.Sources sources) {
        // The paths are normalised here once, so retainDirectory and the items in restoreLocked
        // never depend on later changes of the working directory.
        this.collectionsDirectory = collectionsDirectory.toAbsolutePath();
        this.paymentsDirectory = paymentsDirectory.toAbsolutePath();
        this.sources = sources;
    }

    /** The live dossier and installation directories of the application. */
    public static RestoreService current() {
        // Built from the default store directories and the current configuration sources.
        return new RestoreService(CollectionsStore.defaultDirectory(),
                PaymentsStore.defaultDirectory(),
                PortableConfiguration.Sources.current());
    }

    // ---------------------------------------------------------------------
    // Inspection
    // ---------------------------------------------------------------------

    /**
     * Decrypts and verifies an encrypted backup without modifying anything: the
     * password, the file integrity, the manifest, the workspace document, and
     * the consistency of manifest counts against the workspace.
     *
     * @param file        the encrypted backup file
     * @param password    the backup password
     * @throws IOException when the file cannot be read or is not a verifiable Pro backup
     */
    public VerifiedBackup inspect(Path file, char[] password) throws IOException {
        // A missing path, a directory or a null argument all end as a plain IOException rather
        // than a BackupFormatException.
        if (file == null || !Files.isRegularFile(file)) {
            throw new IOException(ServiceText.t("backup.restore.fileNotFound"));
        }
        // The size limit is checked before the whole file is read into memory for decryption.
        if (Files.size(file) > MAX_BACKUP_FILE_BYTES) {
            throw new BackupFormatException(ServiceText.t("backup.restore.tooLarge"));
        }
        // Decryption yields the compressed package, which unpack splits into the manifest and the
        // named entries used below.
        byte[] compressed = BackupCrypto.decrypt(Files.readAllBytes(file), password);
        BackupPackage.BackupContents contents = BackupPackage.unpack(compressed);
        BackupManifest manifest = contents.getManifest();

        // The literal is the receiver of equals, so a manifest without an application name fails
        // this check instead of throwing.
        if (!"SEPA Generator Pro".equals(manifest.getApplication())) {
            throw new BackupFormatException(ServiceText.t("backup.restore.notProBackup"));
        }
        // Format version 1 and any lower value are accepted; anything newer is refused with the
        // version shown in the message.
        if (manifest.getWorkspaceFormatVersion() > 1) {
            throw new BackupFormatException(ServiceText.t("backup.restore.newerWorkspace",
                    String.valueOf(manifest.getWorkspaceFormatVersion())));
        }

        // These raw bytes are kept and later written verbatim by restore; parsing here only
        // validates them and supplies the counts.
        byte[] workspaceJson = contents.get("collections/workspace.json");
        CollectionsWorkspace workspace;
        try {
            workspace = CollectionsStore.parseDocument(workspaceJson);
        } catch (IOException exception) {
            throw new BackupFormatException(ServiceText.t("backup.restore.collectionsUnusable",
                    String.valueOf(exception.getMessage())));
        }
        BackupManifest.Counts counts = manifest.getCounts();
        // Every manifest count must match the parsed document exactly; for example a manifest of 3
        // customers against 2 parsed customers makes the backup damaged.
        if (counts == null
                || counts.getCustomers() != workspace.customers().size()
                || counts.getMandates() != workspace.mandates().size()
                || counts.getBatches() != workspace.batches().size()
                || counts.getExports() != workspace.exports().size()) {
            throw damaged(ServiceText.t("backup.restore.damaged.counts"));
        }
        // The archive map is checked against the export records and then stored unchanged in the
        // result.
        Map<String, byte[]> archives = contents.archives();
        checkArchives(workspace, archives);

        // Payments dossier, verified only when the backup contains one.
        PaymentsWorkspace paymentsWorkspace = null;
        VerifiedBackup.PaymentsContent paymentsContent = null;
        // A backup without a payments dossier yields a null PaymentsContent, and restoreLocked
        // then adds no payment items, so the live payments dossier is left as it is.
        if (contents.hasPayments()) {
            paymentsWorkspace = inspectPayments(manifest, contents);
            paymentsContent = new VerifiedBackup.PaymentsContent(
                    contents.get("payments/workspace.json"),
                    contents.paymentsArchives(),
                    paymentsWorkspace.beneficiaries().size(),
                    paymentsWorkspace.batches().size(),
                    paymentsWorkspace.exports().size());
        }

        List<String> warnings = new ArrayList<>();
        // Profiles and mappings are checked by loading them through the stores
        // from a temporary directory; their load problems become warnings.
        byte[] profilesContent = contents.get("profiles/payment-profiles.json");
        byte[] mappingsContent = contents.get("mappings/import-mappings.json");
        // The flags record whether the backup really carried the files, because the bytes below
        // are replaced by the empty entries when it did not.
        boolean profilesIncluded = profilesContent != null;
        boolean mappingsIncluded = mappingsContent != null;
        // The substituted empty documents are validated like real ones and later written by
        // restore, which is how a backup without profiles leaves empty profiles.
        byte[] profiles = profilesIncluded ? profilesContent : EMPTY_PROFILES.getBytes(StandardCharsets.UTF_8);
        byte[] mappings = mappingsIncluded ? mappingsContent : EMPTY_MAPPINGS.getBytes(StandardCharsets.UTF_8);
        int mappingCount;
        // Debtor ids keep their load order in a LinkedHashSet because the set itself is passed on
        // to VerifiedBackup; creditor ids are used only for lookup and counting.
        Set<String> backupCreditorIds = new HashSet<>();
        Set<String> backupDebtorIds = new LinkedHashSet<>();
        // The stores need real files, so the bytes are written into a fresh temporary folder that
        // the finally block deletes even when a damaged error is thrown.
        Path checkDirectory = Files.createTempDirectory("sepa-restore-check");
        try {
            Path profilesFile = checkDirectory.resolve("profiles.json");
            Files.write(profilesFile, profiles);
            ProfileStore profileStore = new ProfileStore(profilesFile.toFile());
            // An unreadable profiles document is fatal; problems the store reports while still
            // loading only become warnings.
            if (!profileStore.isReadable()) {
                throw damaged(ServiceText.t("backup.restore.damaged.profiles"));
            }
            for (CreditorProfile creditor : profileStore.listCreditorProfiles()) {
                backupCreditorIds.add(creditor.getId());
            }
            for (DebtorProfile debtor : profileStore.listDebtorProfiles()) {
                backupDebtorIds.add(debtor.getId());
            }
            for (String problem : profileStore.loadProblems()) {
                warnings.add(ServiceText.t("backup.restore.profilesProblem", problem));
            }

            Path mappingsFile = checkDirectory.resolve("mappings.json");
            Files.write(mappingsFile, mappings);
            MappingStore mappingStore = new MappingStore(mappingsFile.toFile());
            if (!mappingStore.isReadable()) {
                throw damaged(ServiceText.t("backup.restore.damaged.mappings"));
            }
            // The count comes from the store's list, so it reflects what the store accepted, not
            // the raw number of entries in the JSON.
            mappingCount = mappingStore.list().size();
            for (String problem : mappingStore.loadProblems()) {
                warnings.add(ServiceText.t("backup.restore.mappingsProblem", problem));
            }
        } finally {
            RestoreTransaction.deleteRecursively(checkDirectory);
        }

        // Null when the backup has no business configuration; otherwise the object is validated
        // and restore merges it into the live file.
        JsonObject businessConfig = businessConfig(contents.get("config/business-config.json"));

        // References to creditor profiles absent from the backup are reported as a warning, not an
        // error, so the restore can still go ahead.
        String missingCreditorProfile = missingCreditorWarning(workspace, backupCreditorIds);
        if (missingCreditorProfile != null) {
            warnings.add(missingCreditorProfile);
        }
        // The debtor check runs only when the payments dossier was verified, because only its
        // batches reference debtor profiles.
        if (paymentsWorkspace != null) {
            String missingDebtorProfile =
                    missingDebtorWarning(paymentsWorkspace, backupDebtorIds);
            if (missingDebtorProfile != null) {
                warnings.add(missingDebtorProfile);
            }
        }
        // Manifest notes are appended after the warnings produced here, so they appear last.
        warnings.addAll(manifest.getNotes());

        // An absent or malformed creation time becomes null through parseInstant instead of
        // rejecting the backup.
        return new VerifiedBackup(file, parseInstant(manifest.getCreatedAt()),
                manifest.getApplicationVersion(),
                workspace.customers().size(), workspace.mandates().size(),
                workspace.batches().size(), workspace.exports().size(), workspaceJson,
                archives, profilesIncluded, profiles, backupDebtorIds.size(),
                backupCreditorIds.size(), mappingsIncluded, mappings,
                mappingCount, businessConfig, warnings,
                manifest.getBackupFormatVersion(), paymentsContent,
                backupDebtorIds);
    }

    /** Verifies the payments dossier of a backup: format version, counts, and archived XML hashes. */
    private static PaymentsWorkspace inspectPayments(BackupManifest manifest,
                                                     BackupPackage.BackupContents contents)
            throws BackupFormatException {
        // Same version rule as the collections document: newer than 1 is refused before any
        // parsing.
        if (manifest.getPaymentsWorkspaceFormatVersion() > 1) {
            throw new BackupFormatException(ServiceText.t("backup.restore.newerPaymentsWorkspace",
                    String.valueOf(manifest.getPaymentsWorkspaceFormatVersion())));
        }
        PaymentsWorkspace workspace;
        try {
            workspace = PaymentsStore.parseDocument(contents.get("payments/workspace.json"));
        } catch (IOException exception) {
            throw new BackupFormatException(ServiceText.t("backup.restore.paymentsUnusable",
                    String.valueOf(exception.getMessage())));
        }
        // The payments counts come from the same manifest Counts object as the collections counts
        // checked in inspect.
        BackupManifest.Counts counts = manifest.getCounts();
        if (counts.getBeneficiaries() != workspace.beneficiaries().size()
                || counts.getPaymentBatches() != workspace.batches().size()
                || counts.getPaymentExports() != workspace.exports().size()) {
            throw damaged(ServiceText.t("backup.restore.damaged.paymentsCounts"));
        }
        // Same rules as checkArchives: each export needs its archive with a matching hash, and the
        // archive map may hold nothing else.
        Map<String, byte[]> archives = contents.paymentsArchives();
        Set<String> referenced = new HashSet<>();
        for (PaymentExportRecord record : workspace.exports()) {
            byte[] content = archives.get(record.getArchiveFileName());
            if (content == null) {
                throw damaged(ServiceText.t("backup.restore.damaged.paymentXmlMissing",
                        record.getBatchName()));
            }
            if (!record.getSha256().equals(BackupPackage.sha256(content))) {
                throw damaged(ServiceText.t("backup.restore.damaged.paymentXmlAltered",
                        record.getBatchName()));
            }
            referenced.add(record.getArchiveFileName());
        }
        // Set equality catches extra files; for example exports referencing only a.xml against
        // archives a.xml and b.xml leave b.xml unreferenced.
        if (!referenced.equals(archives.keySet())) {
            throw damaged(ServiceText.t("backup.restore.damaged.paymentXmlUnreferenced"));
        }
        return workspace;
    }

    // ---------------------------------------------------------------------
    // Restore
    // ---------------------------------------------------------------------

    /**
     * Describes the live dossier, for comparison with the verified backup.
     */
    public CurrentBusinessData describeCurrent() {
        // The counters stay zero when the collections document is missing or cannot be parsed.
        int customers = 0;
        int mandates = 0;
        int batches = 0;
        int exports = 0;
        String problem = null;
        // A readable document and an unreadable one are told apart, so the
        // comparison screen can report the corruption. Absence is the routine
        // first-backup case.
        boolean present = false;
        boolean unreadable = false;
        Path workspacePath = collectionsDirectory.resolve(WORKSPACE_FILE);
        // A leftover previous document alone still marks the dossier as present, so that case is
        // reported as missing rather than as a first backup.
        present = Files.exists(workspacePath) || Files.exists(collectionsDirectory.resolve(PREVIOUS_FILE));
        if (Files.exists(workspacePath)) {
            try {
                CollectionsWorkspace workspace =
                        CollectionsStore.parseDocument(Files.readAllBytes(workspacePath));
                customers = workspace.customers().size();
                mandates = workspace.mandates().size();
                batches = workspace.batches().size();
                exports = workspace.exports().size();
                // A parsed document can still carry a problem: the first export whose archived XML
                // no longer matches.
                problem = archiveProblem(workspace);
            } catch (IOException exception) {
                problem = ServiceText.t("backup.restore.current.collectionsUnreadable");
                unreadable = true;
            }
        } else if (present) {
            problem = ServiceText.t("backup.restore.current.collectionsMissing");
            unreadable = true;
        }

        boolean profilesPresent = false;
        int creditorProfiles = 0;
        int debtorProfiles = 0;
        // Profile counts are taken from the store without checking readability, so an unreadable
        // file may count as present with zero profiles.
        if (sources.profiles() != null && Files.exists(sources.profiles())) {
            profilesPresent = true;
            ProfileStore profileStore = new ProfileStore(sources.profiles().toFile());
            creditorProfiles = profileStore.listCreditorProfiles().size();
            debtorProfiles = profileStore.listDebtorProfiles().size();
        }
        boolean mappingsPresent = sources.mappings() != null && Files.exists(sources.mappings());
        int mappings = mappingsPresent
                ? new MappingStore(sources.mappings().toFile()).list().size() : 0;

        List<String> sections = new ArrayList<>();
        // Only business sections with a non-null value are listed; other keys of the configuration
        // file are ignored here.
        if (sources.config() != null && Files.exists(sources.config())) {
            try {
                JsonObject root = parseObject(Files.readAllBytes(sources.config()));
                for (String section : PortableConfiguration.BUSINESS_CONFIG_SECTIONS) {
                    JsonElement value = root.get(section);
                    if (value != null && !value.isJsonNull()) {
                        sections.add(section);
                    }
                }
            } catch (IOException | RuntimeException exception) {
                // A broken configuration only sets the problem text when nothing was found
                // earlier, and it does not set the unreadable flag.
                if (problem == null) {
                    problem = ServiceText.t("backup.restore.current.configUnreadable");
                }
            }
        }
        CurrentBusinessData.Payments payments = describePayments();
        // Each later check fills the problem only if it is still empty, so the first problem found
        // is the one reported.
        if (problem == null && payments.unreadable) {
            problem = ServiceText.t("backup.restore.current.paymentsUnreadable");
        }
        // Collections problems take precedence in the shown description.
        if (problem == null) {
            // Reads the payments document a second time to compare each archived XML with its
            // recorded hash.
            problem = paymentsArchiveProblem();
        }
        return new CurrentBusinessData(customers, mandates, batches, exports, present,
                profilesPresent, creditorProfiles, debtorProfiles, mappingsPresent,
                mappings, sections, problem, unreadable, payments);
    }

    /** Counts and debtor references of the current payments module dossier. */
    private CurrentBusinessData.Payments describePayments() {
        // The debtor ids are collected in batch order, without duplicates, for comparison with the
        // backup's debtor profiles.
        Path workspacePath = paymentsDirectory.resolve(WORKSPACE_FILE);
        Set<String> debtors = new LinkedHashSet<>();
        // No main document: counts are zero, and the dossier counts as unreadable only when a
        // previous document is left behind.
        if (!Files.exists(workspacePath)) {
            // A leftover previous document without the main one counts as unreadable.
            boolean unknownButPresent = Files.exists(paymentsDirectory.resolve(PREVIOUS_FILE));
            return new CurrentBusinessData.Payments(0, 0, 0, unknownButPresent, debtors);
        }
        try {
            PaymentsWorkspace workspace =
                    PaymentsStore.parseDocument(Files.readAllBytes(workspacePath));
            for (PaymentBatch batch : workspace.batches()) {
                if (batch.getDebtorProfileId() != null) {
                    debtors.add(batch.getDebtorProfileId());
                }
            }
            return new CurrentBusinessData.Payments(workspace.beneficiaries().size(),
                    workspace.batches().size(), workspace.exports().size(), false, debtors);
        } catch (IOException | RuntimeException exception) {
            // Any parse or runtime failure reports zero counts and sets the unreadable flag.
            return new CurrentBusinessData.Payments(0, 0, 0, true, debtors);
        }
    }

    /**
     * The first current payment export whose archived XML is missing or
     * altered, an unreadable dossier, or null when everything matches.
     */
    private String paymentsArchiveProblem() {
        // A missing document returns null here because describePayments already reports that case.
        Path workspacePath = paymentsDirectory.resolve(WORKSPACE_FILE);
        if (!Files.exists(workspacePath)) {
            return null;
        }
        try {
            PaymentsWorkspace workspace =
                    PaymentsStore.parseDocument(Files.readAllBytes(workspacePath));
            Path archive = paymentsDirectory.resolve(ARCHIVE_DIRECTORY);
            for (PaymentExportRecord record : workspace.exports()) {
                Path file = archive.resolve(record.getArchiveFileName());
                // Unlike archiveProblem, a hashing IOException is not reported per batch; it falls
                // to the catch below and reports the whole dossier as unreadable.
                if (Files.isRegularFile(file)
                        && record.getSha256()
                                .equals(ExportArchive.sha256(file))) {
                    continue;
                }
                return ServiceText.t("backup.restore.current.paymentXmlAltered",
                        record.getBatchName());
            }
            return null;
        } catch (IOException | RuntimeException exception) {
            return ServiceText.t("backup.restore.current.paymentsUnreadable");
        }
    }

    /**
     * Replaces the dossier with the verified backup.
     *
     * @param backup            a backup returned by {@link #inspect}
     * @param password          the same password, used only to seal the safety
     *                          snapshot written before anything is modified
     * @param replaceUnreadable whether current data that cannot be protected by
     *                          a safety snapshot may nevertheless be replaced
     * @return where the replaced data was retained and where the safety snapshot is
     * @throws UnprotectedDataException when the current data cannot be protected
     *         and {@code replaceUnreadable} is false; no file has been written
     * @throws IOException when the safety snapshot cannot be written
     */
    public RestoreResult restore(VerifiedBackup backup, char[] password,
                                 boolean replaceUnreadable) throws IOException {
        // One instant names the retain folder and the safety snapshot file and stamps the snapshot
        // package, so all three match.
        Instant now = Instant.now();
        // Both services stay open for the whole restore and are closed by try-with-resources in
        // reverse order, even when restoreLocked throws.
        try (CollectionsWorkspaceService current =
                     CollectionsWorkspaceService.open(new CollectionsStore(collectionsDirectory),
                             id -> null)) {
            // An earlier transaction that has not completed for this dossier blocks any new
            // restore; this check runs before the payments service is opened.
            if (RestoreTransaction.pending(collectionsDirectory)) {
                throw new IOException(ServiceText.t("backup.restore.pending"));
            }
            // The payments service receives the collections directory as well as its own store.
            try (PaymentsWorkspaceService payments =
                         PaymentsWorkspaceService.open(
                                 new PaymentsStore(paymentsDirectory),
                                 id -> null, collectionsDirectory)) {
                return restoreLocked(backup, password, replaceUnreadable, now, current, payments);
            }
        }
    }

    private RestoreResult restoreLocked(VerifiedBackup backup, char[] password,
                                        boolean replaceUnreadable, Instant now,
                                        CollectionsWorkspaceService current,
                                        PaymentsWorkspaceService payments)
            throws IOException {
        // Only computed here; the folder is created by writeSafetySnapshot or by the transaction,
        // so a refusal below leaves no folder behind.
        Path retainDirectory = retainDirectory(now);
        BackupSnapshot currentSnapshot = null;
        PortableConfiguration currentPortable = null;
        // Holds the first reason the current data cannot be protected; a non-null value decides
        // the branch taken before any write.
        String unreadable = null;

        // A dossier that cannot be written gives no snapshot, and that counts as unprotected data.
        if (!current.isWritable()) {
            unreadable = ServiceText.t("backup.restore.current.collectionsUnreadable");
        } else {
            try {
                currentSnapshot = current.captureBackupSnapshot();
            } catch (IOException exception) {
                unreadable = exception.getMessage();
            }
        }
        // Payment problems set the reason only when the collections side had none, so the first
        // reason found is kept.
        if (!payments.isWritable()) {
            if (unreadable == null) {
                unreadable = ServiceText.t("backup.restore.current.paymentsUnreadable");
            }
        } else {
            try {
                PaymentsBackupSnapshot paymentsSnapshot = payments.captureBackupSnapshot();
                // The payments snapshot is attached only when the collections snapshot exists;
                // otherwise the combined snapshot stays null and the reason is already set.
                currentSnapshot = currentSnapshot == null ? null
                        : currentSnapshot.withPayments(paymentsSnapshot);
            } catch (IOException exception) {
                if (unreadable == null) {
                    unreadable = exception.getMessage();
                }
            }
        }
        try {
            currentPortable = PortableConfiguration.read(sources);
            // Notes from reading the portable artefacts mean something could not be included, so
            // the data cannot be fully protected.
            if (unreadable == null && !currentPortable.getNotes().isEmpty()) {
                unreadable = ServiceText.t("backup.portable.configNotIncluded");
            }
        } catch (IOException exception) {
            // A failed read sets this reason even when an earlier one exists.
            unreadable = ServiceText.t("backup.restore.current.portableUnreadable");
        }

        // The business configuration replaces only the business sections; a
        // local configuration that cannot be read cannot be merged, so it is
        // replaced by the backup sections alone.
        JsonObject currentConfig = null;
        boolean configUnreadable = false;
        // The live file is read only when the backup brings business sections and the file exists;
        // otherwise currentConfig stays null and the merge starts from an empty object.
        if (backup.businessConfig != null && Files.exists(sources.config())) {
            try {
                currentConfig = parseObject(Files.readAllBytes(sources.config()));
            } catch (IOException | RuntimeException exception) {
                configUnreadable = true;
                if (unreadable == null) {
                    unreadable = ServiceText.t("backup.restore.current.configNotKept");
                }
            }
        }

        Path safetySnapshot = null;
        // Three outcomes: refuse before any file is written, proceed without a snapshot when the
        // caller accepts that, or write a snapshot when something would be lost.
        if (unreadable != null) {
            if (!replaceUnreadable) {
                throw new UnprotectedDataException(unreadable);
            }
        } else if (hasData(currentSnapshot, currentPortable)) {
            // One envelope for the whole installation: both dossiers and the
            // portable artefacts.
            safetySnapshot = writeSafetySnapshot(retainDirectory, currentSnapshot,
                    currentPortable, password, now);
        }

        // The order of items is the order handed to RestoreTransaction.apply.
        List<RestoreTransaction.Item> items = new ArrayList<>();
        // Collections documents first, then payments when the backup has them.
        items.add(RestoreTransaction.Item.file(
                collectionsDirectory.resolve(WORKSPACE_FILE), backup.workspaceJson));
        // The previous document is removed, so no copy of the replaced data stays beside the
        // restored main document.
        items.add(RestoreTransaction.Item.remove(collectionsDirectory.resolve(PREVIOUS_FILE)));
        // The whole archive folder is replaced by the backup's verified archives, not merged with
        // the current files.
        items.add(RestoreTransaction.Item.directory(
                collectionsDirectory.resolve(ARCHIVE_DIRECTORY), backup.archives));
        // Payment items are added only when the backup verified a payments dossier.
        if (backup.payments != null) {
            items.add(RestoreTransaction.Item.file(
                    paymentsDirectory.resolve(WORKSPACE_FILE),
                    backup.payments.workspaceJson));
            items.add(RestoreTransaction.Item.remove(
                    paymentsDirectory.resolve(PREVIOUS_FILE)));
            items.add(RestoreTransaction.Item.directory(
                    paymentsDirectory.resolve(ARCHIVE_DIRECTORY),
                    backup.payments.archives));
        }
        // Profiles and mappings are always replaced; a backup without them
        // leaves empty ones.
        items.add(RestoreTransaction.Item.file(sources.profiles(), backup.profiles));
        // These bytes are either the backup's own documents or the empty entries chosen in
        // inspect.
        items.add(RestoreTransaction.Item.file(sources.mappings(), backup.mappings));
        if (backup.businessConfig != null) {
            // An unreadable live file is passed as null, so the written configuration then
            // contains only the backup sections.
            JsonObject merged = mergeConfig(configUnreadable ? null : currentConfig,
                    backup.businessConfig);
            // Pretty printed without HTML escaping, so characters such as < and & are written
            // literally rather than as unicode escapes.
            byte[] configJson = new GsonBuilder()
                    .setPrettyPrinting().disableHtmlEscaping().create().toJson(merged)
                    .getBytes(StandardCharsets.UTF_8);
            items.add(RestoreTransaction.Item.file(sources.config(), configJson));
        }
        // Parent folders of every target are created before the transaction starts, so targets in
        // a fresh installation can be written.
        for (RestoreTransaction.Item item : items) {
            Path parent = item.target.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
        }
        // The replaced files are moved into the retain folder by the transaction, which uses the
        // collections directory to record its own state.
        RestoreTransaction.apply(collectionsDirectory, retainDirectory, items, hook);
        return new RestoreResult(retainDirectory, safetySnapshot);
    }

    /** Result of a successful restore. */
    public static final class RestoreResult {

        /**
         * Folder that received the replaced files; always set by restoreLocked.
         */
        private final Path retainedDirectory;
        /**
         * Null when no snapshot was written, either because nothing needed protecting or because
         * the caller accepted unprotected replacement.
         */
        private final Path safetySnapshot;

        RestoreResult(Path retainedDirectory, Path safetySnapshot) {
            this.retainedDirectory = retainedDirectory;
            this.safetySnapshot = safetySnapshot;
        }

        /** Folder under {@code pre-restore} where the replaced files were kept. */
        public Path getRetainedDirectory() {
            return retainedDirectory;
        }

        /** Encrypted safety snapshot of the replaced data, or null when there was none. */
        public Path getSafetySnapshot() {
            return safetySnapshot;
        }
    }

    /**
     * The current data cannot be protected by a safety snapshot, so the caller
     * must ask for an explicit confirmation before replacing it.
     */
    public static final class UnprotectedDataException extends IOException {
        private static final long serialVersionUID = 1L;

        /**
         * The reason is wrapped into a localised message that asks for confirmation.
         */
        UnprotectedDataException(String reason) {
            super(ServiceText.t("backup.restore.unprotected", reason));
        }
    }

    /** Seam over the safety snapshot write. */
    interface SafetyWriter {
        /**
         * Receives the compressed package as well as the envelope, so an implementation can check
         * that decryption gives back exactly that package.
         */
        void write(Path target, byte[] envelope, byte[] compressedPackage,
                   char[] password) throws IOException;
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    /** Checks that every export has exactly its archive and that the hashes match. */
    private static void checkArchives(CollectionsWorkspace workspace,
                                      Map<String, byte[]> archives)
            throws BackupFormatException {
        // Archive names that several records share collapse into one entry, so the set comparison
        // below is by name.
        Set<String> referenced = new HashSet<>();
        for (ExportRecord record : workspace.exports()) {
            byte[] content = archives.get(record.getArchiveFileName());
            if (content == null) {
                throw damaged(ServiceText.t("backup.restore.damaged.xmlMissing",
                        record.getBatchName()));
            }
            // The stored hash must be in the same text form as BackupPackage.sha256 returns, or
            // the comparison fails.
            if (!record.getSha256().equals(BackupPackage.sha256(content))) {
                throw damaged(ServiceText.t("backup.restore.damaged.xmlAltered",
                        record.getBatchName()));
            }
            referenced.add(record.getArchiveFileName());
        }
        // For example exports referencing only a.xml against archives holding a.xml and b.xml
        // differ by b.xml, and the backup is refused.
        if (!referenced.equals(archives.keySet())) {
            throw damaged(ServiceText.t("backup.restore.damaged.xmlUnreferenced"));
        }
    }

    /** The first current export whose archived XML is missing, altered or unreadable, or null. */
    private String archiveProblem(CollectionsWorkspace workspace) {
        // Works on the live archive folder; the first export in workspace order that fails decides
        // the returned message.
        Path archive = collectionsDirectory.resolve(ARCHIVE_DIRECTORY);
        for (ExportRecord record : workspace.exports()) {
            Path file = archive.resolve(record.getArchiveFileName());
            try {
                // A missing file and a hash mismatch give the same altered message; only a read
                // failure gives the unreadable one.
                if (!Files.isRegularFile(file)
                        || !record.getSha256().equals(ExportArchive.sha256(file))) {
                    return ServiceText.t("backup.restore.current.xmlAltered",
                            record.getBatchName());
                }
            } catch (IOException exception) {
                return ServiceText.t("backup.restore.current.xmlUnreadable",
                        record.getBatchName());
            }
        }
        return null;
    }

    /** Warning for debtor profiles referenced by payment batches but absent from the given ids, or null. */
    private static String missingDebtorWarning(PaymentsWorkspace workspace,
                                               Set<String> profileIds) {
        // A TreeSet removes duplicates, so the count is of distinct ids; batches referencing d1,
        // d1 and d2, all absent, give 2 and the plural message.
        Set<String> missing = new TreeSet<>();
        for (PaymentBatch batch : workspace.batches()) {
            addIfMissing(missing, batch.getDebtorProfileId(), profileIds);
        }
        if (missing.isEmpty()) {
            return null;
        }
        // The singular message takes no argument; the plural one receives the count as text.
        return missing.size() == 1
                ? ServiceText.t("backup.restore.missingDebtorProfile")
                : ServiceText.t("backup.restore.missingDebtorProfiles",
                String.valueOf(missing.size()));
    }

    /**
     * Checks creditor references of customers, mandates and batches against the backup's creditor
     * profiles, and counts distinct missing ids as missingDebtorWarning does.
     */
    private static String missingCreditorWarning(CollectionsWorkspace workspace,
                                                 Set<String> profileIds) {
        Set<String> missing = new TreeSet<>();
        for (Customer customer : workspace.customers()) {
            addIfMissing(missing, customer.getCreditorProfileId(), profileIds);
        }
        for (Mandate mandate : workspace.mandates()) {
            addIfMissing(missing, mandate.getCreditorProfileId(), profileIds);
        }
        for (CollectionBatch batch : workspace.batches()) {
            addIfMissing(missing, batch.getCreditorProfileId(), profileIds);
        }
        if (missing.isEmpty()) {
            return null;
        }
        return missing.size() == 1
                ? ServiceText.t("backup.restore.missingCreditorProfile")
                : ServiceText.t("backup.restore.missingCreditorProfiles",
                String.valueOf(missing.size()));
    }

    /**
     * Null references are ignored, so entries without a profile never produce a warning.
     */
    private static void addIfMissing(Set<String> missing, String profileId, Set<String> profileIds) {
        if (profileId != null && !profileIds.contains(profileId)) {
            missing.add(profileId);
        }
    }

    /** The arrived business configuration: valid JSON whose root is an object of business sections. */
    private static JsonObject businessConfig(byte[] bytes) throws BackupFormatException {
        // A backup without this entry is valid; null tells restore to leave the configuration file
        // untouched.
        if (bytes == null) {
            return null;
        }
        JsonObject section;
        try {
            // Malformed JSON and a non-object root both surface as runtime exceptions and are
            // reported as damaged.
            section = parseObject(bytes);
        } catch (RuntimeException exception) {
            throw damaged(ServiceText.t("backup.restore.damaged.configUnreadable"));
        }
        // Every key must be a known business section whose value is an object; an unknown key, or
        // a known section holding an array, rejects the backup, while an empty object passes.
        for (Map.Entry<String, JsonElement> entry : section.entrySet()) {
            if (!PortableConfiguration.BUSINESS_CONFIG_SECTIONS.contains(entry.getKey())
                    || !entry.getValue().isJsonObject()) {
                throw damaged(ServiceText.t("backup.restore.damaged.configUnexpected"));
            }
        }
        return section;
    }

    /**
     * The configuration file after the replacement: every other key is kept;
     * only the business sections are replaced by the backup's copies.
     */
    static JsonObject mergeConfig(JsonObject current, JsonObject backup) {
        // Deep copies leave both inputs unchanged, and the merged object shares no elements with
        // them.
        JsonObject merged = current == null ? new JsonObject() : current.deepCopy();
        // All business sections are removed first, so a section that exists only in the live file
        // is dropped rather than kept.
        for (String section : PortableConfiguration.BUSINESS_CONFIG_SECTIONS) {
            merged.remove(section);
        }
        // For example, current holding other and section A, with backup holding only A, merges to
        // other plus the backup's A.
        for (Map.Entry<String, JsonElement> entry : backup.entrySet()) {
            merged.add(entry.getKey(), entry.getValue().deepCopy());
        }
        return merged;
    }

    private static JsonObject parseObject(byte[] bytes) {
        // The bytes are decoded as UTF-8 before parsing; syntax errors propagate as Gson runtime
        // exceptions.
        JsonElement root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        // A JSON null root or an array root is refused here.
        if (root == null || !root.isJsonObject()) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return root.getAsJsonObject();
    }

    /**
     * Expects both snapshots to be present; it is only called once both were captured.
     */
    private static boolean hasData(BackupSnapshot snapshot, PortableConfiguration configuration) {
        PaymentsBackupSnapshot payments = snapshot.getPayments();
        // Any record in either dossier, or any portable artefact, counts as data; zero records
        // with a profiles file present still gives true and a snapshot.
        return snapshot.getCustomers() + snapshot.getMandates() + snapshot.getBatches()
                + snapshot.getExports() > 0
                || payments.getBeneficiaries() + payments.getBatches()
                + payments.getExports() > 0
                || configuration.getProfiles() != null
                || configuration.getMappings() != null
                || configuration.getBusinessConfig() != null;
    }

    /** Folder the replaced files are moved to: {@code pre-restore/<UTC stamp>[-n]}. */
    private Path retainDirectory(Instant now) {
        Path root = collectionsDirectory.resolve(PRE_RESTORE_DIRECTORY);
        // The formatter gives digits, a dash and digits, and the Z marks the UTC offset used.
        String stamp = STAMP.format(now.atOffset(ZoneOffset.UTC)) + "Z";
        Path directory = root.resolve(stamp);
        // A name clash adds a numeric suffix starting at 2, so a second restore in the same second
        // gets -2 and a third gets -3.
        for (int suffix = 2; Files.exists(directory); suffix++) {
            directory = root.resolve(stamp + "-" + suffix);
        }
        return directory;
    }

    private Path writeSafetySnapshot(Path retainDirectory, BackupSnapshot snapshot,
                                     PortableConfiguration configuration, char[] password,
                                     Instant now) throws IOException {
        // The snapshot sits inside the retain folder, next to the files the transaction will move
        // there.
        Path file = retainDirectory.resolve(
                SAFETY_PREFIX + STAMP.format(now.atOffset(ZoneOffset.UTC)) + "Z"
                        + ".sepabackup");
        try {
            // Creating the retain folder here is the first write of a restore.
            Files.createDirectories(retainDirectory);
            // The same packaging as a normal backup, so the safety snapshot can be restored with
            // inspect and restore.
            byte[] compressed = BackupPackage.pack(snapshot, configuration,
                    BackupService.applicationVersion(), now);
            byte[] envelope = BackupCrypto.encrypt(compressed, password, iterations);
            // Goes through the seam, which writeSafetyCopy fills by default.
            safetyWriter.write(file, envelope, compressed, password);
            return file;
        } catch (IOException | RuntimeException exception) {
            throw new IOException(ServiceText.t("backup.restore.safetyCopyFailed",
                    retainDirectory.toString(), String.valueOf(exception.getMessage())), exception);
        }
    }

    /**
     * Writes the envelope through a temporary sibling, forces it to disk, reads
     * the exact file back and checks that it is byte-identical to what was
     * meant to be written, that the supplied password decrypts it to the
     * package, and that the package unpacks. Only then does the file move to
     * its final name; the temporary file is always removed.
     */
    static void writeSafetyCopy(Path file, byte[] envelope, byte[] compressedPackage,
                                char[] password) throws IOException {
        // Staging beside the target keeps the final move within one folder.
        Path staging = file.resolveSibling(file.getFileName() + ".partial");
        try {
            try (FileOutputStream output = new FileOutputStream(staging.toFile())) {
                output.write(envelope);
                // force(true) flushes both content and metadata to the device before the file is
                // read back.
                output.getChannel().force(true);
            }
            // The read-back must equal the intended envelope byte for byte, which catches a short
            // or corrupted write.
            byte[] readBack = Files.readAllBytes(staging);
            if (!Arrays.equals(readBack, envelope)) {
                throw new IOException(ServiceText.t("backup.restore.safetyReadBack"));
            }
            // Decrypting with the caller's password proves the snapshot can be opened with that
            // password later.
            byte[] decrypted = BackupCrypto.decrypt(readBack, password);
            if (!Arrays.equals(decrypted, compressedPackage)) {
                throw new IOException(ServiceText.t("backup.restore.safetyReadBack"));
            }
            // Unpacking only checks that the package is well formed; its result is discarded.
            BackupPackage.unpack(compressedPackage);
            // Called without options, so an existing file at the final name makes the move fail.
            Files.move(staging, file);
        } finally {
            // After a successful move the staging file no longer exists and this call does
            // nothing; after any failure it removes the partial file.
            Files.deleteIfExists(staging);
        }
    }

    /**
     * Null and unparseable values both give null, so a bad timestamp never rejects a backup.
     */
    private static Instant parseInstant(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Instant.parse(value);
        } catch (DateTimeParseException exception) {
            return null;
        }
    }

    /**
     * Returns rather than throws, so callers write throw damaged(...) and the compiler sees the
     * branch end.
     */
    private static BackupFormatException damaged(String reason) {
        return new BackupFormatException(reason);
    }
}
