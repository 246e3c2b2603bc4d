package com.fenriro.sdk.export2

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.effect.track.TrackInfo

/**
 * Every TrackInfo member returns one constructor value directly, with no unit conversion.
 */
data class ExportAudioSource(
    override val uuid: ParcelUuid,
    val sourceUri: Uri,
    private val startOnSourceMs: Long,
    private val effectDurationMs: Long,
    private val startOnTimelineMs: Long,
    private val normalSpeedEffectDurationMs: Long,
    private val volume: Float,
) : TrackInfo {

    /**
     * Always null for this class.
     */
    override val source: FilterGraphProvider? = null

    override val endTime: Long
        get() = effectDurationMs

    override val startTime: Long
        get() = startOnTimelineMs

    /**
     * Fixed at construction and always equal to sourceUri.
     */
    override val uri: Uri = sourceUri

    override val duration: Long
        get() = startOnSourceMs

    override val offset: Long
        get() = normalSpeedEffectDurationMs

    override val speed: Float
        get() = volume

}
