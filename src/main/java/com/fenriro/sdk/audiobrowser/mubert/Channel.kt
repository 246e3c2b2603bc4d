/*
 * Holds a channel's integer id and name, both required when Moshi parses it.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Channel(
    @field:Json(name = "channel_id")
    val channelId: Int,
    @field:Json(name = "name")
    val name: String
)
