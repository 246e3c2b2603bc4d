package com.dordarix.chatterstreams

import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.token.storage.license.LicenseJsonSerializer

/**
 * The only way behind the license check: a license built from the test's own JSON, placed into
 * EditorLicenseManager by reflection.
 */
object TestLicense {
    private const val JSON =
        """{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true,"supportsAudioBrowser":true}}"""

    /** A licence with Face AR: the camera draws through the effect player. */
    const val FACE_AR = """{"client_id":"test","platforms":["Android"],"features":[],"max_faces":1,"veSdk":{}}"""

    private val field = EditorLicenseManager::class.java.getDeclaredField("license")
        .apply { isAccessible = true }

    fun place(json: String = JSON) = field.set(null, LicenseJsonSerializer.deserialize(json)!!)

    fun clear() = field.set(null, null)
}
