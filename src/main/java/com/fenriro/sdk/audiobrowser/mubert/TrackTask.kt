/*
 * Holds one generation task read from JSON; the @Json names map the snake_case keys, and
 * generateAdapter asks Moshi codegen for an adapter.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackTask(
    @Json(name = "task_id")
    val taskId: String,
    @Json(name = "task_status_code")
    val statusCode: Int,
    @Json(name = "task_status_text")
    val statusName: String,
    @Json(name = "download_link")
    val url: String
)
