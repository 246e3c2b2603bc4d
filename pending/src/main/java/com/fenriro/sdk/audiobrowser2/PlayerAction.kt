package com.fenriro.sdk.audiobrowser2

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.ChosenItem
import com.fenriro.sdk.audiobrowser.TrackListState

/**
 * Closed set of player-level actions. Most are argument-free singletons compared by identity.
 */
internal sealed class PlayerAction {
    object Refresh : PlayerAction()
    /**
     * Unlike BrowseAction.OpenCategory, replaceExisting defaults to false, so callers may leave it
     * out.
     */
    data class OpenCategory(val data: ChosenItem.Category2, val replaceExisting: Boolean = false) : PlayerAction()
    object Prev : PlayerAction()
    object Back : PlayerAction()
    data class PerformSearch(val query: String) : PlayerAction()
    object Close : PlayerAction()
    object Expand : PlayerAction()
    data class TogglePlayback(val track: DurationTrackData) : PlayerAction()
    data class SetLoadingStatus(val status: TrackListState) : PlayerAction()
    object Collapse : PlayerAction()
    object Reset : PlayerAction()
    object Clear : PlayerAction()
    /**
     * Carries categoryTitle, which BrowseAction.StartDownloadingTrack does not.
     */
    data class StartDownloadingTrack(val track: DurationTrackData, val categoryTitle: String) : PlayerAction()
    data class FinishDownloadingTrack(val track: DurationTrackData) : PlayerAction()
    object Pause : PlayerAction()
    object Resume : PlayerAction()
    object Stop : PlayerAction()
    object Skip : PlayerAction()
    object Next : PlayerAction()
}
