package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.audiobrowser.domain.TrackCategory

/**
 * Data which represents what content should be displayed in the Audio Browser
 */
sealed class ContentData {
    object Empty : ContentData()

    /**
     * The category may be null for both Categories and Tracks.
     */
    data class Categories(val category: TrackCategory?) : ContentData()

    data class Tracks(val category: TrackCategory?) : ContentData()
}
