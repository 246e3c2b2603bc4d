/*
 * Holds a request body that pairs a method name, defaulting to "RequestTrack", with its track
 * parameters.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestTrackRequestParams(
    @Json(name = "method") val method: String = "RequestTrack",
    @Json(name = "params") val params: RequestTrackParams
)
