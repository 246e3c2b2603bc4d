package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The "data" object of a GetPlayMusic response: the category tree.
 */
@JsonClass(generateAdapter = true)
data class Data(
    @Json(name = "categories") val categories: List<Category>
)
