package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.audiobrowser.domain.SourceFactory
import com.fenriro.sdk.audiobrowser.mubert.ApiException

internal class MubertErrorMapper : SourceFactory {
    // Maps Mubert API error codes to browser errors; 4xx and 5xx ranges are client and server errors
    override fun create(e: ApiException): AudioBrowserError = when (e.code) {
        // License codes are matched exactly. Any other code outside 400..415 and 500..505, such as
        // 416 or 506, maps to Unknown.
        106 -> AudioBrowserError.ApiLicenseWrongKey()
        301 -> AudioBrowserError.ApiLicenseExpired()
        303 -> AudioBrowserError.ApiLicenseWrongApi()
        302 -> AudioBrowserError.ApiLicenseNoAccess()
        300 -> AudioBrowserError.ApiLicenseNotActive()
        in 400..415 -> AudioBrowserError.ClientError()
        in 500..505 -> AudioBrowserError.ServerError()
        else -> AudioBrowserError.UnknownError()
    }
}
