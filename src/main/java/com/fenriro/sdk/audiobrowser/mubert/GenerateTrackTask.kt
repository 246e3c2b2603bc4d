package com.fenriro.sdk.audiobrowser.mubert

/**
 * Track generation task.
 *
 * @param id Task id.
 * @param status One of [TrackStatus].
 * @param url Download link.
 */
data class GenerateTrackTask(
    val id: String,
    val status: TrackStatus,
    val url: String
)
