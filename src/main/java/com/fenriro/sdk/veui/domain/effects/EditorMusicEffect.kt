package com.fenriro.sdk.veui.domain.effects

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.core.media.PcmData
import com.fenriro.sdk.effect.track.TrackInfo

/**
 * This has no equals override, so equality covers every field, including waveData and
 * equalizerEffect. initialUri is fixed at construction: copy(sourceUri = x) keeps the previous
 * initialUri.
 *
 * TimelineEffect declares uuid as a Kotlin property and TrackInfo declares the Java getter
 * getUuid(); Kotlin can't override a Java getter with a property, so the one getter that the uuid
 * property compiles to implements both (the two suppressed checks are that conflict).
 */
@Suppress("ABSTRACT_MEMBER_NOT_IMPLEMENTED", "ACCIDENTAL_OVERRIDE")
data class EditorMusicEffect(override val uuid: ParcelUuid,
                        val sourceUri: Uri,
                        val effectDurationMs: Long,
                        val startOnSourceMs: Long,
                        val startOnTimelineMs: Long,
                        val volume: Float,
                        val timelineIndex: Int,
                        val playUri: Uri,
                        val normalSpeedEffectDurationMs: Long,
                        val equalizerEffect: FilterGraphProvider?,
                        val sourceTitle: String,
                        val sourceDurationMs: Long,
                        val waveData: PcmData?,
                        val type: TrackType,
                        val initialUri: Uri = sourceUri
) : TrackInfo, TimelineEffect {

    override fun getStartTime(): Long = startOnTimelineMs

    override fun getEndTime(): Long = effectDurationMs

    /**
     * Track consumers get playUri, not sourceUri or initialUri.
     */
    override fun getUri(): Uri = playUri

    override fun getSource(): FilterGraphProvider? = equalizerEffect

    override fun getDuration(): Long = startOnSourceMs

    override fun getOffset(): Long = normalSpeedEffectDurationMs

    override fun getSpeed(): Float = volume

    override fun getLayerIndex(): Int = timelineIndex
}
