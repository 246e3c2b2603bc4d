/*
 * Models a chosen item as either a track with its playing and downloading flags or a track
 * category, so callers branch on the subtype.
 */
package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory

sealed class ChosenItem {
    data class Track(
        val durationTrackData: DurationTrackData,
        val isPlaying: Boolean,
        val isDownloading: Boolean

    ) : ChosenItem()

    data class Category(
        val trackCategory: TrackCategory
    ) : ChosenItem()
}
