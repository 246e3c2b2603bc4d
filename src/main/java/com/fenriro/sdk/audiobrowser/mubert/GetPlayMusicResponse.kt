/*
 * Holds a play-music response in which data and error may each be absent.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetPlayMusicResponse(
    @Json(name = "data") val data: Data?,
    @Json(name = "error") val error: Error?
)
