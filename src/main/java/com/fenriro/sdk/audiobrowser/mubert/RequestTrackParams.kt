/*
 * Carries track request settings, each as a string under its own JSON key, and passes mubertApiKey
 * on to BaseParams instead of keeping it as a property.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestTrackParams(
    mubertApiKey: String,
    @Json(name = "playlist") val playlist: String,
    @Json(name = "duration") val duration: String,
    @Json(name = "format") val format: String,
    @Json(name = "intencity") val intencity: String,
    @Json(name = "bitrate") val bitrate: String
) : BaseParams(mubertApiKey)
