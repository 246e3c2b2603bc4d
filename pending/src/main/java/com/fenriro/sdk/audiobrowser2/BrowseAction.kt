package com.fenriro.sdk.audiobrowser2

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.ChosenItem
import com.fenriro.sdk.audiobrowser.TrackListState

/**
 * Closed set of browse-level actions. A `when` over it must name every subclass unless it has an
 * else branch.
 */
internal sealed class BrowseAction {
    data class OpenCategory(val data: ChosenItem.Category2, val replaceExisting: Boolean) : BrowseAction()
    object Refresh : BrowseAction()
    data class PerformSearch(val query: String) : BrowseAction()
    object Back : BrowseAction()
    data class LoadMoreTracks(val category: TrackCategory?, val status: TrackListState) : BrowseAction()
    data class SetLoadingStatus(val status: TrackListState) : BrowseAction()
    data class SetSelectedTrack(val track: DurationTrackData?) : BrowseAction()
    data class StartDownloadingTrack(val track: DurationTrackData) : BrowseAction()
    data class FinishDownloadingTrack(val track: DurationTrackData) : BrowseAction()
    /**
     * Wraps a PlayerAction so the retried action keeps its own arguments.
     */
    data class RetryLastOperation(val actionToRetry: PlayerAction) : BrowseAction()
}
