package com.brirelio.pro.license;

import com.brirelio.pro.license.freemius.FreemiusConfig;
import com.brirelio.pro.license.freemius.FreemiusProvider;

/**
 * The production composition edge for licensing: the place where the concrete provider (Freemius) is
 * wired together with the store.
 */
public final class ProLicensing {

    /**
     * Both fields are built lazily and guarded by the class lock of the synchronized accessors.
     */
    private static LicenseService service;
    private static TrialService trial;

    private ProLicensing() {
    }

    /** The process-wide licence service bound to the active Freemius environment; built on first use. */
    public static synchronized LicenseService service() {
        if (service == null) {
            // The active environment selects the store's preference node, and the store binds activation
            // records to this exact product/plan.
            String environment = FreemiusConfig.activeMode().name();
            // Saved records are bound to these ids. Changing either makes every previously saved
            // activation load as absent.
            LicenseStore store = new LicenseStore(environment, 45496L, 80144L);
            service = new LicenseService(new FreemiusProvider(), store);
        }
        return service;
    }

    /** The process-wide trial service for the current user; built on first use. */
    public static synchronized TrialService trial() {
        if (trial == null) {
            trial = TrialService.forCurrentUser();
        }
        return trial;
    }
}
