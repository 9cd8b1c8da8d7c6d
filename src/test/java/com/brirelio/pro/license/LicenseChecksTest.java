package com.brirelio.pro.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import com.brirelio.pro.license.freemius.FreemiusConfig;
import com.brirelio.pro.license.freemius.FreemiusProvider;
import com.brirelio.view.i18n.Ui;
import com.sun.net.httpserver.HttpServer;

import standin.license.RefusingLicenseServer;

class LicenseChecksTest {

    /** Preferences held in memory, so no test touches the user's own store. */
    static final class MemoryPreferences extends AbstractPreferences {
        final Map<String, String> values = new HashMap<>();

        MemoryPreferences() {
            super(null, "");
        }

        @Override protected void putSpi(String key, String value) { values.put(key, value); }
        @Override protected String getSpi(String key) { return values.get(key); }
        @Override protected void removeSpi(String key) { values.remove(key); }
        @Override protected void removeNodeSpi() { }
        @Override protected String[] keysSpi() { return values.keySet().toArray(new String[0]); }
        @Override protected String[] childrenNamesSpi() { return new String[0]; }
        @Override protected AbstractPreferences childSpi(String name) { throw new UnsupportedOperationException(); }
        @Override protected void syncSpi() { }
        @Override protected void flushSpi() { }
    }

    private static final Instant START = Instant.parse("2026-03-01T09:00:00Z");

    private static LicenseStore emptyStore(Preferences prefs) {
        return new LicenseStore(prefs, new LicenseCrypto(), "LIVE", 45496L, 80144L);
    }

    private static boolean cliCheck(TrialService trial) {
        LicenseService service = new LicenseService(null, emptyStore(new MemoryPreferences()));
        PrintStream sink = new PrintStream(new ByteArrayOutputStream());
        return CliLicenseCheck.check(service, trial, sink, sink);
    }

    @Test
    void cliCheckAllowsAnActiveTrialOnlyAndRefusesExpiredOrTamperedOnes() {
        MemoryPreferences prefs = new MemoryPreferences();
        TrialService trial = new TrialService(prefs, new LicenseCrypto(), Clock.fixed(START, ZoneOffset.UTC));
        assertFalse(cliCheck(trial), "no trial started, no licence");
        assertTrue(trial.start().isActive());
        assertTrue(cliCheck(trial));
        assertFalse(trial.start().state() == TrialStatus.State.AVAILABLE, "a trial starts only once");

        Clock later = Clock.fixed(START.plus(TrialService.LENGTH).plus(Duration.ofMinutes(1)), ZoneOffset.UTC);
        TrialService expired = new TrialService(prefs, new LicenseCrypto(), later);
        assertEquals(TrialStatus.State.EXPIRED, expired.status().state());
        assertFalse(cliCheck(expired));
        assertEquals(TrialStatus.State.EXPIRED, expired.start().state(), "an expired trial does not restart");

        String sealed = prefs.values.get("trial");
        prefs.values.put("trial", sealed.substring(0, 20) + (sealed.charAt(20) == 'A' ? 'B' : 'A') + sealed.substring(21));
        assertEquals(TrialStatus.State.INVALID, trial.status().state());
        assertFalse(cliCheck(trial));
    }

    @Test
    void licenseStoreRefusesAnAlteredRecord() {
        MemoryPreferences prefs = new MemoryPreferences();
        LicenseStore store = emptyStore(prefs);
        ActivationRecord record = new ActivationRecord();
        record.licenseKey = "sk_test";
        record.instanceId = "1";
        record.binding = new LicenseBinding("LIVE", 45496L, 80144L);
        assertTrue(store.save(record));
        assertNotNull(store.load());

        String sealed = prefs.values.get("activation");
        prefs.values.put("activation", sealed.substring(0, 30) + (sealed.charAt(30) == 'x' ? 'y' : 'x')
                + sealed.substring(31));
        assertNull(store.load());
    }

    @Test
    void activationIsRefusedByTheLicenceServerStandIn() throws Exception {
        HttpServer server = RefusingLicenseServer.start(0);
        String before = System.getProperty(FreemiusConfig.API_BASE_PROPERTY);
        try {
            System.setProperty(FreemiusConfig.API_BASE_PROPERTY,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
            LicenseStore store = emptyStore(new MemoryPreferences());
            LicenseSnapshot result = new LicenseService(new FreemiusProvider(), store).activate("ANY-KEY-1234", "test-pc");
            assertEquals(LicenseStatus.NOT_ACTIVATED, result.status());
            assertEquals(Ui.t("license.activation.invalidKey"), result.message());
            assertNull(store.load());
        } finally {
            server.stop(0);
            if (before == null) {
                System.clearProperty(FreemiusConfig.API_BASE_PROPERTY);
            } else {
                System.setProperty(FreemiusConfig.API_BASE_PROPERTY, before);
            }
        }
    }
}
