/*
 * Holds a parsed reply whose data and error members may each be absent.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestTrackResponse(
    @Json(name = "data") val data: RequestTrackData?,
    @Json(name = "error") val error: Error?
)
