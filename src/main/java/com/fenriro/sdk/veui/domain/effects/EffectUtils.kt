/*
 * Extension helpers for EditorMusicEffect: they map its duration and offset to a percentage range
 * of the source length, recompute its effect duration under speed effects, and compare two effects
 * field by field.
 */
package com.fenriro.sdk.veui.domain.effects

import android.util.Range
import com.fenriro.sdk.effect.index.calculateSourceDuration
import com.fenriro.sdk.effects.timeline.SpeedEffect

/**
 * Lower bound is duration / sourceDurationMs * 100 and upper is (duration + offset) /
 * sourceDurationMs * 100; e.g. 2000, 1000 and 10000 give 20f to 30f.
 */
fun EditorMusicEffect.toPercentRange(): Range<Float> {
    val duration = duration
    val offset = offset
    val total = sourceDurationMs
    return Range(
        duration.toFloat() / total.toFloat() * 100f,
        (duration + offset).toFloat() / total.toFloat() * 100f
    )
}

fun EditorMusicEffect.applySpeedEffects(speedEffects: List<SpeedEffect>): EditorMusicEffect = copy(
    effectDurationMs = calculateSourceDuration(speedEffects, offset, startTime)
)

/**
 * Fields missing from this list, such as effectDurationMs, never count as a change.
 */
fun EditorMusicEffect.hasChanges(other: EditorMusicEffect): Boolean {
    return uuid != other.uuid ||
            sourceUri != other.sourceUri ||
            endTime != other.endTime ||
            duration != other.duration ||
            startTime != other.startTime ||
            speed != other.speed ||
            getLayerIndex() != other.getLayerIndex() ||
            uri != other.uri ||
            offset != other.offset ||
            source != other.source ||
            sourceTitle != other.sourceTitle ||
            sourceDurationMs != other.sourceDurationMs
}
