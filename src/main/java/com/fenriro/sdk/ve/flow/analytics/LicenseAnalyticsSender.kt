/*
 * Forwards analytics key/value pairs to the native license event sender, but only when its native
 * library has loaded.
 */
package com.fenriro.sdk.ve.flow.analytics

import android.util.Log
import com.fenriro.sdk.core.ParamListener
import com.fenriro.sdk.x_license_utils.LicenseEventSender
import com.fenriro.sdk.x_license_utils.LicenseFactory

internal class LicenseAnalyticsSender(
    token: String
) : ParamListener {

    /**
     * The license is created on the first forwarded event, and never if the library failed to
     * load; NONE mode adds no locking.
     */
    private val licenseManager by lazy(LazyThreadSafetyMode.NONE) {
        LicenseFactory.createLicense(token)
    }

    private val nativeLoaded: Boolean

    /**
     * A missing library is logged, and every later event becomes a no-op instead of failing
     * construction.
     */
    init {
        nativeLoaded = try {
            // Load shared library
            System.loadLibrary("bnb_license_utils")
            true
        } catch (e: UnsatisfiedLinkError) {
            Log.e("FenriroAnalyticsSender", "Cannot find bnb_license_utils lib", e)
            false
        }
    }

    override fun onParamChanged(key: String, value: String) {
        if (nativeLoaded) {
            LicenseEventSender.sendLicenseEvent(licenseManager, key, value)
        }
    }
}
