/*
 * Provides list helpers for ranges, giving per-range and summed play durations, and converts any
 * MediaInfo into a VideoRecordRange.
 */
package com.fenriro.sdk.editor.info

import com.fenriro.sdk.core.media2.MediaInfo

fun List<VideoRecordRange>.playDurations(): List<Long> {
    return this.map { it.playDuration }
}

fun List<VideoRecordRange>.totalPlayDuration(): Long {
    return this.sumOf { it.playDuration }
}

/**
 * The result gets a fresh random mediaId and default drawParams, because neither is passed here.
 */
internal fun MediaInfo.toRecordRange(): VideoRecordRange = VideoRecordRange(
    durationMs = this.durationMs,
    speed = this.speed,
    sourceUri = this.sourceUri,
    mimeType = this.mimeType,
    playFromMs = this.playFromMs,
    playToMs = this.playToMs,
    rotation = this.rotation,
    type = this.type
)
