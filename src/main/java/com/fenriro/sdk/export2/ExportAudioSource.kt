/*
 * Exposes one export audio track's constructor values through the TrackInfo interface so the audio
 * pipeline can read it like any other track. Each getter returns one stored value unchanged, and
 * getUri returns sourceUri.
 */
package com.fenriro.sdk.export2

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.effect.track.TrackInfo

data class ExportAudioSource(
    private val uuid: ParcelUuid,
    val sourceUri: Uri,
    private val startOnSourceMs: Long,
    private val effectDurationMs: Long,
    private val startOnTimelineMs: Long,
    private val normalSpeedEffectDurationMs: Long,
    private val volume: Float,
) : TrackInfo {

    /**
     * Always null, so this track offers no filter graph to the audio pipeline.
     */
    override fun getSource(): FilterGraphProvider? = null

    override fun getUuid(): ParcelUuid = uuid

    override fun getEndTime(): Long = effectDurationMs

    override fun getStartTime(): Long = startOnTimelineMs

    /**
     * Always equal to sourceUri.
     */
    override fun getUri(): Uri = sourceUri

    override fun getDuration(): Long = startOnSourceMs

    override fun getOffset(): Long = normalSpeedEffectDurationMs

    override fun getSpeed(): Float = volume

}
