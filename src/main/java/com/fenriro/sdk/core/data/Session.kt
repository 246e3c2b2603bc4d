/*
 * Serializable record of a session's mode, recorded media and optional music track.
 */
package com.fenriro.sdk.core.data

import com.fenriro.sdk.core.media2.MediaInfo
import java.io.Serializable

data class Session(
    val type: MediaMode,
    val videoRecords: List<MediaInfo>,
    val musicTrack: TrackData?
) : Serializable
