/*
 * Models a track list's state: loading with a retry flag, a full list, a load-more result, or an
 * AudioBrowserError.
 */
package com.fenriro.sdk.audiobrowser

sealed class TrackListState {
    data class InProgress(val isRetry: Boolean) : TrackListState()
    data class Success(val trackList: List<ChosenItem>) : TrackListState()
    data class SuccessLoadMore(val trackList: List<ChosenItem>) : TrackListState()
    data class Error(val error: AudioBrowserError) : TrackListState()
}
