/*
 * Lists sync-sample times in microseconds, always including 0, by hopping from one sync point to
 * the next, then rewinds the extractor to zero; any exception gives an empty list.
 */
package com.fenriro.sdk.ve.media

import android.media.MediaExtractor

internal object SyncTimesExtractor {

    @JvmStatic
    fun findSyncTimes(sourceExtractor: MediaExtractor): List<Long> {
        return runCatching {
            val blocks = mutableSetOf(0L)
            sourceExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            var time = sourceExtractor.sampleTime
            var prev = Long.MIN_VALUE
            while (time != -1L && time != prev) {
                blocks.add(time)
                prev = time
                // Each step seeks 5000 µs past the last sync time; the loop stops at -1 or when no
                // later sync point is found.
                val seek = prev + 5000L
                sourceExtractor.seekTo(seek, MediaExtractor.SEEK_TO_NEXT_SYNC)
                time = sourceExtractor.sampleTime
            }
            sourceExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

            blocks.toList()
        }.getOrDefault(listOf())
    }

}
