package com.brirelio.pro.collections.backup;

import com.brirelio.model.PostalAddress;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.CollectionsWorkspaceService;
import com.brirelio.pro.collections.NewCustomerMandate;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.payments.BeneficiaryInput;
import com.brirelio.pro.payments.PaymentsWorkspaceService;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.payments.store.PaymentsStore;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.pro.profile.active.ActiveProfilePreferences;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.service.DebtorInformations;
import com.brirelio.view.BusinessDataChanges;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class BackupRestoreTest {

    private static final List<String> PROPERTIES = List.of(CollectionsStore.DIRECTORY_PROPERTY,
            PaymentsStore.DIRECTORY_PROPERTY, "sepa.profiles.file", "sepa.mappings.file", "sepa.config.file");
    private static final char[] PASSWORD = "correct horse battery".toCharArray();

    @TempDir
    Path dir;
    private Path collections;
    private Path payments;
    private final CreditorProfile creditor = new CreditorProfile("cred-1", "Main", "ACME SARL",
            "DE89370400440532013000", "COBADEFFXXX", "DE98ZZZ09999999999", 0, 0);
    private CollectionsWorkspaceService collectionsService;
    private PaymentsWorkspaceService paymentsService;

    @BeforeEach
    void setUp() throws Exception {
        collections = dir.resolve("collections");
        payments = dir.resolve("payments");
        System.setProperty(CollectionsStore.DIRECTORY_PROPERTY, collections.toString());
        System.setProperty(PaymentsStore.DIRECTORY_PROPERTY, payments.toString());
        System.setProperty("sepa.profiles.file", dir.resolve("profiles.json").toString());
        System.setProperty("sepa.mappings.file", dir.resolve("mappings.json").toString());
        System.setProperty("sepa.config.file", dir.resolve("config.json").toString());
        Files.writeString(dir.resolve("config.json"), "{\"debtor\":{\"name\":\"ACME\"},\"window\":{}}");
        open();
    }

    @AfterEach
    void tearDown() throws Exception {
        close();
        PROPERTIES.forEach(System::clearProperty);
    }

    private void open() throws IOException {
        collectionsService = CollectionsWorkspaceService.open(new CollectionsStore(collections), id -> creditor);
        paymentsService = PaymentsWorkspaceService.open(new PaymentsStore(payments), id -> null);
    }

    private void close() throws IOException {
        if (collectionsService != null) {
            paymentsService.close();
            collectionsService.close();
            collectionsService = null;
        }
    }

    private void addCustomer(String name, String reference) throws Exception {
        NewCustomerMandate input = new NewCustomerMandate();
        input.creditorProfileId = "cred-1";
        input.customerName = name;
        input.mandateReference = reference;
        input.debtorIban = "DE89370400440532013000";
        input.signatureDate = LocalDate.now().minusMonths(2);
        input.scheme = DirectDebitScheme.CORE;
        collectionsService.addCustomerWithMandate(input);
    }

    private BackupService backupService() {
        BackupService service = new BackupService(collections);
        service.iterations = 1000;
        service.attach(collectionsService::captureBackupSnapshot);
        service.attachPayments(paymentsService::captureBackupSnapshot);
        return service;
    }

    private Path onlyBackup(Path folder) throws IOException {
        try (var files = Files.list(folder)) {
            List<Path> all = files.toList();
            assertEquals(1, all.size());
            assertTrue(all.get(0).toString().endsWith(".sepabackup"));
            return all.get(0);
        }
    }

    @Test
    void backupThenInterruptedRestoreBringsBothWorkspacesBack() throws Exception {
        addCustomer("Alice", "M-1");
        paymentsService.addBeneficiary(new BeneficiaryInput("Bolt Trading", "DE89370400440532013000", null));
        BackupService backup = backupService();
        Path folder = dir.resolve("backups");
        backup.configure(folder, PASSWORD);
        assertTrue(backup.flushPending(20_000));
        assertEquals(BackupStatus.State.UP_TO_DATE, backup.status().getState());
        Path file = onlyBackup(folder);

        addCustomer("Bob", "M-2");
        Files.writeString(dir.resolve("config.json"), "{\"debtor\":{\"name\":\"Other\"},\"window\":{\"w\":1}}");
        assertTrue(backup.pauseForRestore(1000));
        close();

        RestoreService restore = new RestoreService(collections, payments, PortableConfiguration.Sources.current());
        restore.iterations = 1000;
        VerifiedBackup verified = restore.inspect(file, PASSWORD);
        assertEquals(1, verified.getCustomers());
        assertEquals(1, verified.getBeneficiaries());
        assertEquals(2, restore.describeCurrent().getCustomers());
        restore.hook = step -> {
            if (!step.equals("journal")) {
                throw new IOException("power cut");
            }
        };
        assertThrows(IOException.class, () -> restore.restore(verified, PASSWORD, false));
        assertTrue(RestoreRecovery.restorePending(collections));
        restore.hook = step -> { };
        // the safety copy of the replaced data opens with the same password
        try (var safety = Files.walk(collections.resolve(RestoreService.PRE_RESTORE_DIRECTORY))) {
            Path copy = safety.filter(p -> p.toString().endsWith(".sepabackup")).findFirst().orElseThrow();
            assertEquals(2, restore.inspect(copy, PASSWORD).getCustomers());
        }

        open(); // finishes the interrupted restore first
        assertFalse(RestoreRecovery.restorePending(collections));
        assertEquals(1, collectionsService.snapshot().customers().size());
        assertEquals(1, paymentsService.snapshot().beneficiaries().size());
        String config = Files.readString(dir.resolve("config.json"));
        assertTrue(config.contains("ACME") && config.contains("\"w\""), config);
    }

    /** A change wired to the backup, as the window wires it. */
    private interface Change {
        void make(BackupService backup) throws Exception;
    }

    /** The backup that the change alone gives within seconds, once the first one is made and gone. */
    private Path backupAfter(Change change) throws Exception {
        BackupService backup = backupService();
        backup.debounceMillis = 100;
        Path folder = dir.resolve("backups");
        backup.configure(folder, PASSWORD);
        assertTrue(backup.flushPending(20_000));
        Files.delete(onlyBackup(folder));
        change.make(backup);
        for (int i = 0; i < 100 && backup.status().getState() != BackupStatus.State.UP_TO_DATE; i++) {
            Thread.sleep(100);
        }
        return onlyBackup(folder);
    }

    @Test
    void aPaymentsChangeAloneIsBackedUpWithinSeconds() throws Exception {
        Path backup = backupAfter(service -> {
            // as the payments panel forwards each saved change
            paymentsService.setChangeListener(service::workspaceChanged);
            paymentsService.addBeneficiary(new BeneficiaryInput("Bolt Trading", "DE89370400440532013000", null));
        });
        assertEquals(1, RestoreService.current().inspect(backup, PASSWORD).getBeneficiaries());
    }

    @Test
    void aSavedProfileIsBackedUpWithinSeconds() throws Exception {
        Path backup = backupAfter(service -> {
            // as the window's backup controls forward business-data changes
            Runnable listener = () -> service.workspaceChanged(false);
            BusinessDataChanges.addListener(listener);
            try {
                new ActiveProfileService().saveDebtor(DebtorProfile.create("Main account", "ACME SARL",
                        "FR7630004000031234567890143", "BNPAFRPP", "ACME Group", "ACME-1", null));
            } finally {
                BusinessDataChanges.removeListener(listener);
            }
        });
        assertEquals(1, RestoreService.current().inspect(backup, PASSWORD).getDebtorProfiles());
    }

    @Test
    void activeDebtorIsRestoredIntoAFreshHome() throws Exception {
        ActiveProfileService profiles = new ActiveProfileService(new ProfileStore(), new ActiveProfilePreferences() {
            @Override
            public void set(PaymentKind kind, String profileId) {
                // the test leaves the user's preferences alone
            }
        });
        DebtorProfile debtor = profiles.saveDebtor(DebtorProfile.create("Main account", "ACME SARL",
                "FR7630004000031234567890143", "BNPAFRPP", "ACME Group", "ACME-1",
                new PostalAddress("Rue Neuve", "3", "69001", "Lyon", "FR")));
        profiles.activateDebtor(debtor.getId());
        BackupService backup = backupService();
        Path folder = dir.resolve("backups");
        backup.configure(folder, PASSWORD);
        assertTrue(backup.flushPending(20_000));
        close();

        Path fresh = dir.resolve("fresh");
        System.setProperty("sepa.profiles.file", fresh.resolve("profiles.json").toString());
        System.setProperty("sepa.mappings.file", fresh.resolve("mappings.json").toString());
        System.setProperty("sepa.config.file", fresh.resolve("config.json").toString());
        RestoreService restore = new RestoreService(fresh.resolve("collections"), fresh.resolve("payments"),
                PortableConfiguration.Sources.current());
        restore.iterations = 1000;
        VerifiedBackup verified = restore.inspect(onlyBackup(folder), PASSWORD);
        assertTrue(verified.getBusinessConfigSections().containsAll(List.of("debtor", "initiatingParty")),
                verified.getBusinessConfigSections().toString());
        restore.restore(verified, PASSWORD, false);

        DebtorInformations restored = new DebtorInformations(LocalDate.now());
        assertEquals("ACME SARL FR7630004000031234567890143 BNPAFRPP ACME Group ACME-1", String.join(" ",
                restored.name, restored.iban, restored.bic, restored.initiatingPartyName,
                restored.initiatingPartyIdentifier.getId()));
        PostalAddress address = restored.address;
        assertEquals("Rue Neuve 3 69001 Lyon FR", String.join(" ", address.getStreet(), address.getBuildingNumber(),
                address.getPostcode(), address.getTown(), address.getCountry()));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        BackupService backup = backupService();
        Path folder = dir.resolve("backups");
        backup.configure(folder, PASSWORD);
        assertTrue(backup.flushPending(20_000));
        backup.lock();
        assertEquals(BackupStatus.State.LOCKED, backup.status().getState());
        backup.workspaceChanged(false);
        assertFalse(backup.hasPendingWork());
        assertFalse(backup.unlock("wrong".toCharArray()));
        assertTrue(new BackupService(collections).unlock(PASSWORD.clone()));
        assertThrows(BackupAuthenticationException.class,
                () -> RestoreService.current().inspect(onlyBackup(folder), "wrong".toCharArray()));
    }

    @Test
    void tamperedBackupIsRefused() throws Exception {
        addCustomer("Alice", "M-1");
        BackupSnapshot snapshot = collectionsService.captureBackupSnapshot();
        byte[] pack = BackupPackage.pack(snapshot, null, "1", java.time.Instant.now());
        assertEquals(1, BackupPackage.unpack(pack).getManifest().getCounts().getCustomers());

        ByteArrayOutputStream altered = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(pack));
             ZipOutputStream out = new ZipOutputStream(altered)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                byte[] content = in.readAllBytes();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals(BackupPackage.COLLECTIONS_WORKSPACE)
                        ? new String(content).replace("Alice", "Mallory").getBytes() : content);
                out.closeEntry();
            }
        }
        assertThrows(BackupFormatException.class, () -> BackupPackage.unpack(altered.toByteArray()));

        byte[] envelope = BackupCrypto.encrypt(pack, PASSWORD, 1000);
        envelope[envelope.length / 2] ^= 1;
        Path file = Files.write(dir.resolve("damaged.sepabackup"), envelope);
        assertThrows(BackupAuthenticationException.class, () -> RestoreService.current().inspect(file, PASSWORD));
    }
}
