package com.brirelio.pro.license;

/**
 * Contract for the Pro entitlement provider. No SDK type appears here: the paywall logic stays
 * provider-agnostic and unit-testable against a fake.
 *
 * <p>Implementations map expected conditions to {@link ProviderOutcome#negative} /
 * {@link ProviderOutcome#indeterminate}.
 */
public interface LicenseProvider {

    /** Activates {@code licenseKey} on this device and returns the outcome. */
    ProviderOutcome activate(String licenseKey, String deviceUid, String instanceName, String installId);

    /** Re-validates an existing activation identified by {@code instanceId}. */
    ProviderOutcome validate(String licenseKey, String deviceUid, String instanceId);

    /** Releases the activation on the provider side. */
    ProviderOutcome deactivate(String licenseKey, String deviceUid, String instanceId);
}
