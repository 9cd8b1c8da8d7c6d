package com.brirelio.pro.license;

/**
 * The product/environment a license record was issued for: environment + product + plan.
 */
public final class LicenseBinding {

    private final String environment;
    private final long productId;
    private final long planId;

    public LicenseBinding(String environment, long productId, long planId) {
        this.environment = environment;
        this.productId = productId;
        this.planId = planId;
    }

    public String environment() {
        return environment;
    }

    public long productId() {
        return productId;
    }

    public long planId() {
        return planId;
    }

    /** True only when this binding names the expected environment (case-insensitive), product and plan. */
    public boolean matches(String expectedEnvironment, long expectedProductId, long expectedPlanId) {
        // The stored environment is trimmed before comparing. A null or blank stored environment
        // never matches, not even a blank expected one.
        if (environment == null || environment.trim().isEmpty() || expectedEnvironment == null
                || !expectedEnvironment.equalsIgnoreCase(environment.trim())) {
            return false;
        }
        // Product and plan must both match exactly.
        return productId == expectedProductId
                && planId == expectedPlanId;
    }
}
