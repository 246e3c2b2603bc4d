package com.fenriro.sdk.x_license_utils;

/**
 * Sends license events.
 */
public final class LicenseEventSender {

    /**
     * Sends an <i>event</i> with the given json.
     */
    public static void sendLicenseEvent(LicenseManager licenseManager, String event, String json) {
        // Delegates to the native Informer, passing the license with the event name and json.
        Informer.CppProxy.sendEvent(licenseManager, event, json);
    }
}
