/*
 * Carries the same nullable RequestTrackData and Error pair that RequestTrackResponse holds.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TrackStatusResponse(
    @Json(name = "data") val data: RequestTrackData?,
    @Json(name = "error") val error: Error?
)
