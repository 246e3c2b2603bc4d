/*
 * Contract for loading category lists and paged track lists, each wrapped in a BrowserResult.
 * Refresh and the new-data callback default to doing nothing.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.BrowserResult
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.SortOrder

interface TrackCategoryRepository {

    fun setOnNewDataAvailable(onNewDataAvailable: () -> Boolean?) {
        // no implementation
    }

    fun refresh() {
        // no implementation
    }

    fun hasCachedData(): Boolean

    /**
     * By default, the top level (null parent) is loaded with no sorting and an empty query.
     */
    suspend fun loadCategories(
        parent: TrackCategory? = null,
        sortOrder: SortOrder = SortOrder.NONE,
        query: String = ""
    ): BrowserResult<List<TrackCategory>>

    /**
     * requestedPage and pageSize select one page of tracks.
     */
    suspend fun loadTracks(
        category: TrackCategory?,
        effectType: EffectType,
        sort: SortOrder,
        query: String,
        requestedPage: Int,
        pageSize: Int
    ): BrowserResult<List<DurationTrackData>>

}
