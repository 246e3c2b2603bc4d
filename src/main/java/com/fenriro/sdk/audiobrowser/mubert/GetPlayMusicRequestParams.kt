/*
 * Wraps BaseParams as "params" next to a "method" string, which defaults to "GetPlayMusic" when
 * not given.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetPlayMusicRequestParams(
    @field:Json(name = "method")
    val method: String = "GetPlayMusic",
    @field:Json(name = "params")
    val params: BaseParams,
)
