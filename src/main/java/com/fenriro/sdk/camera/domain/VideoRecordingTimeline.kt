/*
 * Stacks recorded clips in push order and totals their durations for a minimum-length check. pop
 * returns null on an empty stack instead of throwing, and getVideos returns a copy, oldest first.
 * As a data class, copy() is shallow, so copies share and change the same stack.
 */
package com.fenriro.sdk.camera.domain

import com.fenriro.sdk.core.media2.MediaInfo
import java.util.Stack

data class VideoRecordingTimeline(
    private val stack: Stack<MediaInfo> = Stack(),
    private val minDurationMs: Long
) {

    init {
        require(minDurationMs >= 0) { "Invalid 'minDuration' = $minDurationMs, cannot be negative!" }
    }

    fun isEmpty() = stack.isEmpty()

    fun pop(): MediaInfo? = if (isEmpty()) null else stack.pop()

    fun clear() {
        stack.clear()
    }

    fun push(video : MediaInfo) {
        stack.push(video)
    }

    operator fun contains(video: MediaInfo): Boolean = stack.contains(video)

    /**
     * Sums each durationMs as an Int. An empty stack passes only when minDurationMs is 0.
     */
    fun hasMinDuration(): Boolean {
        var totalDuration = 0
        for (video in stack.toList()) {
            totalDuration += video.durationMs.toInt()
        }
        return totalDuration >= minDurationMs
    }

    fun getVideos(): List<MediaInfo> = stack.toList()

    /**
     * Sums raw durations and ignores speed, unlike getWeightedDuration. For example, clips of 2000
     * and 1500 ms give 3500.
     */
    fun getTotalDuration(): Long {
        var totalStartTimes = 0
        for (video in getVideos()) {
            totalStartTimes += video.durationMs.toInt()
        }
        return totalStartTimes.toLong()
    }

    fun getWeightedDuration(): Long {
        var weightedDuration = 0.0
        for (video in getVideos()) {
            // Example: durationMs 2000 at speed 0.5 adds 1000. The fractional total is truncated.
            weightedDuration += video.durationMs * video.speed
        }
        return weightedDuration.toLong()
    }
}
