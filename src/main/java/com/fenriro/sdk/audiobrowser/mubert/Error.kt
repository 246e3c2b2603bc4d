/*
 * Holds an integer code and a text message, both required when parsed.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Error(
    @field:Json(name = "code")
    val code: Int,
    @field:Json(name = "text")
    val text: String
)
