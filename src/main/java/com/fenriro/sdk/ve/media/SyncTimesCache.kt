/*
 * Memoizes sync-sample times per Uri; the method is synchronized, so a Uri is scanned once, and
 * extractors passed on later calls for it go unused.
 */
package com.fenriro.sdk.ve.media

import android.media.MediaExtractor
import android.net.Uri

internal object SyncTimesCache {

    private val cache = mutableMapOf<Uri, List<Long>>()

    @JvmStatic
    @Synchronized
    fun getSyncTimes(uri: Uri, extractor: MediaExtractor): List<Long> {
        return cache[uri] ?: run {
            val times = SyncTimesExtractor.findSyncTimes(extractor)
            cache[uri] = times
            times
        }
    }
}
