package com.brirelio.pro.collections.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.brirelio.service.i18n.ServiceText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The plain (not yet encrypted) backup package: a zip holding {@code manifest.json} and the
 * entries it lists, each with its size and lower-case SHA-256. {@link #unpack} accepts only a
 * package whose entries are exactly the listed ones, with matching sizes and hashes.
 */
public final class BackupPackage {

    static final int FORMAT_VERSION = 1;
    static final String MANIFEST = "manifest.json";
    static final String COLLECTIONS_WORKSPACE = "collections/workspace.json";
    static final String COLLECTIONS_ARCHIVE = "collections/archive/";
    static final String PAYMENTS_WORKSPACE = "payments/workspace.json";
    static final String PAYMENTS_ARCHIVE = "payments/archive/";
    static final String PROFILES = "profiles/payment-profiles.json";
    static final String MAPPINGS = "mappings/import-mappings.json";
    static final String CONFIG = "config/business-config.json";

    /** Entry names a package may hold; archive names are plain file names. */
    private static final Pattern ALLOWED = Pattern.compile(
            "collections/workspace\\.json|payments/workspace\\.json|profiles/payment-profiles\\.json"
                    + "|mappings/import-mappings\\.json|config/business-config\\.json"
                    + "|(collections|payments)/archive/(?!\\.\\.?$)[A-Za-z0-9._-]+");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private BackupPackage() {
    }

    /** Packs a snapshot (with its payments part when present) and the portable configuration. */
    public static byte[] pack(BackupSnapshot snapshot, PortableConfiguration configuration,
                              String applicationVersion, Instant createdAt) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put(COLLECTIONS_WORKSPACE, snapshot.getWorkspaceJson());
        snapshot.getArchives().forEach((name, bytes) -> entries.put(COLLECTIONS_ARCHIVE + name, bytes));
        BackupManifest manifest = new BackupManifest();
        manifest.backupFormatVersion = FORMAT_VERSION;
        manifest.createdAt = createdAt.toString();
        manifest.application = BackupManifest.APPLICATION;
        manifest.applicationVersion = applicationVersion;
        manifest.workspaceFormatVersion = snapshot.getWorkspaceFormatVersion();
        BackupManifest.Counts counts = new BackupManifest.Counts();
        counts.customers = snapshot.getCustomers();
        counts.mandates = snapshot.getMandates();
        counts.batches = snapshot.getBatches();
        counts.exports = snapshot.getExports();
        PaymentsBackupSnapshot payments = snapshot.getPayments();
        manifest.paymentsIncluded = payments != null;
        if (payments != null) {
            manifest.paymentsWorkspaceFormatVersion = payments.getWorkspaceFormatVersion();
            counts.beneficiaries = payments.getBeneficiaries();
            counts.paymentBatches = payments.getBatches();
            counts.paymentExports = payments.getExports();
            entries.put(PAYMENTS_WORKSPACE, payments.getWorkspaceJson());
            payments.getArchives().forEach((name, bytes) -> entries.put(PAYMENTS_ARCHIVE + name, bytes));
        }
        manifest.counts = counts;
        if (configuration != null) {
            putIfPresent(entries, PROFILES, configuration.getProfiles());
            putIfPresent(entries, MAPPINGS, configuration.getMappings());
            putIfPresent(entries, CONFIG, configuration.getBusinessConfig());
            manifest.notes.addAll(configuration.getNotes());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                if (!ALLOWED.matcher(entry.getKey()).matches()) {
                    throw new IOException(ServiceText.t("backup.package.badName", entry.getKey()));
                }
                manifest.entries.add(new BackupManifest.Entry(entry.getKey(), entry.getValue().length,
                        sha256(entry.getValue())));
            }
            write(zip, MANIFEST, GSON.toJson(manifest).getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                write(zip, entry.getKey(), entry.getValue());
            }
        }
        return bytes.toByteArray();
    }

    /** Reads a package and checks every entry against the manifest. */
    public static BackupContents unpack(byte[] compressed) throws BackupFormatException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(compressed))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entries.put(entry.getName(), zip.readAllBytes()) != null) {
                    throw damaged(entry.getName());
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new BackupFormatException(ServiceText.t("backup.package.unreadable"));
        }
        byte[] manifestBytes = entries.remove(MANIFEST);
        if (manifestBytes == null) {
            throw new BackupFormatException(ServiceText.t("backup.package.noManifest"));
        }
        BackupManifest manifest;
        try {
            manifest = GSON.fromJson(new String(manifestBytes, StandardCharsets.UTF_8), BackupManifest.class);
        } catch (JsonParseException e) {
            manifest = null;
        }
        if (manifest == null || manifest.entries == null) {
            throw new BackupFormatException(ServiceText.t("backup.package.noManifest"));
        }
        if (manifest.backupFormatVersion != FORMAT_VERSION) {
            throw new BackupFormatException(ServiceText.t("backup.package.unsupportedFormat",
                    String.valueOf(manifest.backupFormatVersion)));
        }
        Map<String, byte[]> checked = new TreeMap<>();
        for (BackupManifest.Entry listed : manifest.entries) {
            byte[] content = listed.path == null ? null : entries.get(listed.path);
            if (content == null || !ALLOWED.matcher(listed.path).matches()
                    || content.length != listed.size || !sha256(content).equals(listed.sha256)
                    || checked.put(listed.path, content) != null) {
                throw damaged(String.valueOf(listed.path));
            }
        }
        if (!checked.keySet().equals(entries.keySet()) || !checked.containsKey(COLLECTIONS_WORKSPACE)
                || manifest.isPaymentsIncluded() != checked.containsKey(PAYMENTS_WORKSPACE)) {
            throw new BackupFormatException(ServiceText.t("backup.package.entriesMismatch"));
        }
        return new BackupContents(manifest, checked);
    }

    /** Lower-case hexadecimal SHA-256 of the bytes. */
    public static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder(64);
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putIfPresent(Map<String, byte[]> entries, String path, byte[] content) {
        if (content != null) {
            entries.put(path, content);
        }
    }

    private static void write(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private static BackupFormatException damaged(String entry) {
        return new BackupFormatException(ServiceText.t("backup.package.entryDamaged", entry));
    }

    /** The verified entries of an unpacked package. */
    public static final class BackupContents {

        private final BackupManifest manifest;
        private final Map<String, byte[]> entries;

        BackupContents(BackupManifest manifest, Map<String, byte[]> entries) {
            this.manifest = manifest;
            this.entries = entries;
        }

        public BackupManifest getManifest() {
            return manifest;
        }

        /** The entry's bytes, or null when the package does not hold it. */
        public byte[] get(String path) {
            return entries.get(path);
        }

        /** The archived Collections XML files by file name. */
        public Map<String, byte[]> archives() {
            return under(COLLECTIONS_ARCHIVE);
        }

        public boolean hasPayments() {
            return entries.containsKey(PAYMENTS_WORKSPACE);
        }

        /** The archived Payments XML files by file name. */
        public Map<String, byte[]> paymentsArchives() {
            return under(PAYMENTS_ARCHIVE);
        }

        private Map<String, byte[]> under(String prefix) {
            Map<String, byte[]> files = new TreeMap<>();
            entries.forEach((path, bytes) -> {
                if (path.startsWith(prefix)) {
                    files.put(path.substring(prefix.length()), bytes);
                }
            });
            return files;
        }
    }
}
