/*
 * Immutable snapshot combining the browser's load status, displayed content, search text, and
 * selected, downloaded and last chosen items.
 */
package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

data class AudioBrowserState(
    val loadingStatus: TrackListState,
    val contentData: ContentData,
    val searchQuery: String,
    val selectedTrack: DurationTrackData?,
    val downloadedTrack: DurationTrackData?,
    val lastChosenItem: ChosenItem?
)
