/*
 * Carries the settings of one music track placed on the editing timeline and gives it value
 * semantics. Two instances are equal exactly when all fourteen stored properties match, and
 * hashCode folds the same fourteen in the same order, so equal objects hash alike. Every
 * constructor argument except initialUri is copied once into a read-only property, and initialUri
 * is itself a constructor val, so an instance never changes after construction and can serve as a
 * map key or set element. The timeline start and duration are exposed through EffectParams, so
 * code that handles any effect can read them without knowing the concrete type.
 */
package com.fenriro.sdk.editor.model

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.veui.domain.effects.TrackType

class MusicEffectParams(
    uuid: ParcelUuid,
    sourceUri: Uri,
    playUri: Uri,
    equalizerEffectFilter: String?,
    effectDurationMs: Long,
    startOnSourceMs: Long,
    startOnTimelineMs: Long,
    volume: Float,
    timelineIndex: Int,
    sourceTitle: String,
    sourceDurationMs: Long,
    type: TrackType,
    normalSpeedEffectDurationMs: Long,
    val initialUri: Uri
) : EffectParams {
    val uuid: ParcelUuid = uuid
    val sourceUri: Uri = sourceUri
    val playUri: Uri = playUri
    val equalizerEffectFilter: String? = equalizerEffectFilter
    override val effectDurationMs: Long = effectDurationMs
    val startOnSourceMs: Long = startOnSourceMs
    override val startOnTimelineMs: Long = startOnTimelineMs
    val volume: Float = volume
    val timelineIndex: Int = timelineIndex
    val sourceTitle: String = sourceTitle
    val sourceDurationMs: Long = sourceDurationMs
    val type: TrackType = type
    val normalSpeedEffectDurationMs: Long = normalSpeedEffectDurationMs

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MusicEffectParams) return false

        if (uuid != other.uuid) return false
        if (sourceUri != other.sourceUri) return false
        if (playUri != other.playUri) return false
        if (equalizerEffectFilter != other.equalizerEffectFilter) return false
        if (effectDurationMs != other.effectDurationMs) return false
        if (startOnSourceMs != other.startOnSourceMs) return false
        if (startOnTimelineMs != other.startOnTimelineMs) return false
        // Uses compareTo rather than != so that NaN volumes count as equal and 0.0f differs from
        // -0.0f. This keeps equals consistent with the bit-based Float.hashCode used below; with
        // != two NaN volumes would be unequal, and 0.0f and -0.0f would be equal yet hash
        // differently.
        if (volume.compareTo(other.volume) != 0) return false
        if (timelineIndex != other.timelineIndex) return false
        if (sourceTitle != other.sourceTitle) return false
        if (sourceDurationMs != other.sourceDurationMs) return false
        if (type != other.type) return false
        if (normalSpeedEffectDurationMs != other.normalSpeedEffectDurationMs) return false
        if (initialUri != other.initialUri) return false
        return true
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + sourceUri.hashCode()
        result = 31 * result + playUri.hashCode()
        // A null filter contributes 0, so a null filter and a filter string whose hash happens to
        // be 0 are told apart only by equals, not by the hash.
        result = 31 * result + (equalizerEffectFilter?.hashCode() ?: 0)
        result = 31 * result + effectDurationMs.hashCode()
        result = 31 * result + startOnSourceMs.hashCode()
        result = 31 * result + startOnTimelineMs.hashCode()
        result = 31 * result + volume.hashCode()
        result = 31 * result + timelineIndex.hashCode()
        result = 31 * result + sourceTitle.hashCode()
        result = 31 * result + sourceDurationMs.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + normalSpeedEffectDurationMs.hashCode()
        result = 31 * result + initialUri.hashCode()
        return result
    }

    override fun toString(): String {
        return "SerializableMusicEffectParams(uuid=${uuid}, sourceUri=${sourceUri}, " +
                "playUri=${playUri}, equalizerEffectFilter=${equalizerEffectFilter}, " +
                "effectDurationMs=$effectDurationMs, startOnSourceMs=$startOnSourceMs, " +
                "startOnTimelineMs=${startOnTimelineMs}, volume=${volume}, " +
                "timelineIndex=${timelineIndex}, sourceTitle=${sourceTitle}, " +
                "sourceDurationMs=${sourceDurationMs}, type=${type}, " +
                "normalSpeedEffectDurationMs=${normalSpeedEffectDurationMs}, " +
                "initialUri=${initialUri})"
    }
}
