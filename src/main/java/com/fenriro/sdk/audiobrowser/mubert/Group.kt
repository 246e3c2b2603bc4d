/*
 * Models a named group with a numeric id and the channels that belong to it.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Group(
    @Json(name = "name") val name: String,
    @Json(name = "group_id") val groupId: Int,
    @Json(name = "channels") val channels: List<Channel>
)
