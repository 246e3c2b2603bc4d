/*
 * Holds the license fields that LicenseJsonSerializer reads from the token JSON, including an
 * optional validity window and the license tier.
 */
package com.fenriro.sdk.token.storage.license

import java.util.Date

/**
 * The class contains information about user's license. The data holder is represented by the
 * class's structure.
 */
data class EditorLicense(
    val clientId: String,
    val clientType: LicenseType,
    val collectAnalytics: Boolean,
    val timeBombInfo: TimeBombInfo?,
    val supportsFaceAR: Boolean,
    val maxFaces: Int,
    val postProcessingEffects: Set<Long>,
    val arCloudUrl: String?,
    val supportsPip: Boolean,
    val isPlatformSupported: Boolean,
    val giphyApiKey: String,
    val supportsFHD: Boolean,
    val supportsBgSeparation: Boolean,
    val supportsAudioBrowser: Boolean,
    val supportsPixelateEffects: Boolean,
) {
    /**
     * EditorLicenseManager.isTimeBombExpired reports expiry when the current time is before begin
     * or after end.
     */
    data class TimeBombInfo(
        val begin: Date,
        val end: Date
    )

    /**
     * LicenseJsonSerializer picks the tier from the token's trial and enterprise flags.
     */
    enum class LicenseType {
        TRIAL,
        COMMERCIAL,
        ENTERPRISE
    }
}
