package com.fenriro.sdk.config

import android.util.Size
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effect.track.TrackInfo

/**
 * Per-video summary carried in ExportFinished.info.
 */
data class VideoInfo(
    /**
     * Time the export task took in ms.
     */
    val exportTaskDurationMs: Long,
    /**
     * Duration of the exported video in ms.
     */
    val exportedVideoDurationMs: Long,
    /**
     * The size of the exported video.
     */
    val size: Size,
    /**
     * Applied effects
     */
    val effects: EffectStacks,
    /**
     * Applied music effects
     */
    val musicEffects: List<TrackInfo>,

    val sources: List<VideoInfoRange>,
) {

    /**
     * Entry of sources. startMs and endMs are Int milliseconds, while duration is a Long.
     */
    data class VideoInfoRange(
        val title: String?,
        val type: String,
        val duration: Long,
        val startMs: Int,
        val endMs: Int,
    )
}
