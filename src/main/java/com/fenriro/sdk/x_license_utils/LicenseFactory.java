package com.fenriro.sdk.x_license_utils;

/**
 * Creates a license from a given source
 */
public final class LicenseFactory {

    /**
     * Returns {@link LicenseManager LicenseManager} created from the given license data.
     *
     * @param licenseData license data
     *
     * @return the created {@link LicenseManager LicenseManager}
     */
    public static LicenseManager createLicense(String licenseData) {
        // Each call creates a new LicenseManager from licenseData through native create, rather
        // than instance().
        return LicenseManager.CppProxy.create(licenseData);
    }
}
