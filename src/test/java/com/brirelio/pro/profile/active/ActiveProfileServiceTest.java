package com.brirelio.pro.profile.active;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brirelio.model.PostalAddress;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.service.DebtorInformations;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Activating a profile is what makes the file generator use it. */
class ActiveProfileServiceTest {

    @TempDir
    Path dir;

    /** Preferences kept in memory, so the test leaves the user's own alone. */
    static final class MemoryPreferences extends ActiveProfilePreferences {
        final Map<PaymentKind, String> ids = new EnumMap<>(PaymentKind.class);

        @Override
        public String get(PaymentKind kind) {
            return ids.get(kind);
        }

        @Override
        public void set(PaymentKind kind, String profileId) {
            ids.put(kind, profileId);
        }

        @Override
        public void clear(PaymentKind kind) {
            ids.remove(kind);
        }
    }

    @Test
    void activeDebtorProfileIsTheGenerationDebtor() throws Exception {
        Path config = dir.resolve("config.json");
        Files.writeString(config, "{\"directDebitCreditor\":{\"name\":\"Kept\"}}");
        System.setProperty("sepa.config.file", config.toString());
        ActiveProfileService service = new ActiveProfileService(new ProfileStore(dir.resolve("profiles.json").toFile()),
                new MemoryPreferences());
        DebtorProfile saved = service.saveDebtor(DebtorProfile.create("Main account", "ACME SARL",
                "FR7630004000031234567890143", "BNPAFRPP", "ACME Group", "ACME-1",
                new PostalAddress(null, null, null, "Lyon", "FR")));

        service.activateDebtor(saved.getId());
        DebtorInformations debtor = new DebtorInformations(LocalDate.now());
        assertEquals("ACME SARL", debtor.name);
        assertEquals("ACME Group", debtor.initiatingPartyName);
        assertEquals("Lyon", debtor.address.getTown());
        assertEquals(saved.getId(), service.resolveActiveDebtor().getId());
        // The creditor settings stay as they were.
        assertEquals(true, Files.readString(config).contains("Kept"));

        assertThrows(ProfileActivationException.class, () -> service.activateDebtor("unknown"));
        assertEquals(saved.getId(), service.resolveActiveDebtor().getId());
        service.deleteDebtor(saved.getId());
        assertNull(service.resolveActiveDebtor());
    }
}
