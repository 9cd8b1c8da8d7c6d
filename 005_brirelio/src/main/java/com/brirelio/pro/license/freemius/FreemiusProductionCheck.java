package com.brirelio.pro.license.freemius;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks that a Freemius configuration is the production one.
 *
 * <p>A -live package must not use a different Freemius product, plan, store,
 * environment, API endpoint or portal URL.</p>
 */
public final class FreemiusProductionCheck {

    /**
     * Separate copies of the production values, so a change made only in FreemiusConfig is
     * reported here.
     */
    public static final String LIVE_API_BASE = "https://api.freemius.com/v1";
    public static final long LIVE_PRODUCT_ID = 45496L;
    public static final long LIVE_PLAN_ID = 80144L;
    public static final long LIVE_STORE_ID = 22435L;
    /** Freemius's production {@code license_environment}. */
    public static final int LIVE_LICENSE_ENVIRONMENT = 0;

    public static final String BUY_HOST = "shop.example";
    public static final String CUSTOMER_PORTAL_HOST = "customers.freemius.com";

    private FreemiusProductionCheck() {
    }

    /**
     * Validates an effective configuration for a production build.
     *
     * @param mode active environment of the artifact
     * @param apiBase Freemius programmatic API base
     * @param productId Freemius product identifier
     * @param planId Freemius plan identifier
     * @param storeId Freemius store identifier
     * @param licenseEnvironment the license environment this build accepts
     *     (see {@link #LIVE_LICENSE_ENVIRONMENT})
     * @param buyUrl hosted buy URL field
     * @param customerPortalUrl Freemius customer portal URL field
     * @return the list of requirements the configuration does not meet
     */
    public static List<String> problemsForLive(FreemiusConfig.Mode mode, String apiBase,
            long productId, long planId, long storeId, int licenseEnvironment, String buyUrl, String customerPortalUrl) {
        // Every check runs and adds its message, so the caller gets all problems at once; an empty
        // list means the configuration meets every requirement.
        List<String> problems = new ArrayList<>();
        if (mode != FreemiusConfig.Mode.LIVE) {
            problems.add("Active licensing environment is " + mode + " but a production package must be LIVE.");
        }
        // Exact string match: a trailing slash or a different scheme counts as a problem.
        if (!LIVE_API_BASE.equals(apiBase)) {
            problems.add("API base '" + apiBase + "' is not " + LIVE_API_BASE + ".");
        }
        if (productId != LIVE_PRODUCT_ID) {
            problems.add("Product id " + productId + " is not the production product " + LIVE_PRODUCT_ID + ".");
        }
        if (planId != LIVE_PLAN_ID) {
            problems.add("Plan id " + planId + " is not the Pro plan " + LIVE_PLAN_ID + ".");
        }
        if (storeId != LIVE_STORE_ID) {
            problems.add("Store id " + storeId + " is not the production store " + LIVE_STORE_ID + ".");
        }
        if (licenseEnvironment != LIVE_LICENSE_ENVIRONMENT) {
            // The message says sandbox for any non-zero value.
            problems.add("Accepted license environment is " + licenseEnvironment
                    + " (sandbox); production must accept only environment " + LIVE_LICENSE_ENVIRONMENT + ".");
        }
        // Only scheme and host of the URLs are checked; port, path and query are not.
        problems.addAll(urlProblems("Buy URL", buyUrl, BUY_HOST));
        problems.addAll(urlProblems("Customer Portal URL", customerPortalUrl, CUSTOMER_PORTAL_HOST));
        return problems;
    }

    static List<String> urlProblems(String label, String url, String expectedHost) {
        List<String> problems = new ArrayList<>();
        // A missing value gives a single problem and skips the scheme and host checks.
        if (url == null || url.trim().isEmpty()) {
            problems.add(label + " is missing.");
            return problems;
        }
        final URI uri;
        try {
            // Trimmed so surrounding spaces do not count as malformed; URI.create reports syntax
            // errors as IllegalArgumentException.
            uri = URI.create(url.trim());
        } catch (IllegalArgumentException malformed) {
            problems.add(label + " is malformed: " + url);
            return problems;
        }
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            problems.add(label + " is not HTTPS: " + url);
        }
        // getHost() is null for a URL without a host, such as "https:foo"; equalsIgnoreCase(null)
        // is false, so that is reported too.
        if (!expectedHost.equalsIgnoreCase(uri.getHost())) {
            problems.add(label + " host '" + uri.getHost() + "' is not '" + expectedHost + "'.");
        }
        return problems;
    }
}
