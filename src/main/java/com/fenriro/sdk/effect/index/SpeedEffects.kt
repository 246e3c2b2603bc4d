package com.fenriro.sdk.effect.index

import com.fenriro.sdk.effects.timeline.SpeedEffect

/**
 * Searches for an intersection of the region specified by the [timeStart] and [timeRange]
 * values with spans of [speedEffects]. The calculation result is the real time elapsed when
 * the source video is replayed after the calculation of speed changes.
 */
internal fun calculateSpeedDuration(
    speedEffects: List<SpeedEffect>,
    timeRange: Long,
    timeStart: Long = 0L
): Long {
    // This is the part of the range outside every speed effect. It plays at normal speed and is
    // added unchanged at the end.
    var realRangeRemains = timeRange
    val applyTimeRange = LongRange(
        timeStart,
        timeStart + timeRange
    )

    // Unbounded effects are skipped. Example: for range 0..1000 and one effect 200..600 at speed
    // 2, the overlap of 400 becomes 200 and 600 remains, so the total is 800.
    return speedEffects
        .filter { !it.isUnbounded }
        .fold(0L) { acc, speedEffect ->
            val effectRange = LongRange(speedEffect.startTotal.toLong(), speedEffect.endTotal.toLong())
            val insectRange = LongRange(
                maxOf(applyTimeRange.first, effectRange.first),
                minOf(applyTimeRange.last, effectRange.last)
            )
            // The overlap is empty only when the effect lies wholly outside the range. Ranges that
            // just touch give a zero-length overlap.
            if (insectRange.isEmpty()) {
                acc
            } else {
                val deltaTime = insectRange.last - insectRange.first
                realRangeRemains -= deltaTime
                acc + (deltaTime / speedEffect.speed).toLong()
            }
        } + realRangeRemains
}

/**
 * Searches for an intersection of the region specified by the [timeStart] and [timeRange]
 * values with spans of [speedEffects]. The calculation result is the time interval of the source video
 * that is played when speed changes are applied.
 */
internal fun calculateSourceDuration(
    speedEffects: List<SpeedEffect>,
    timeRange: Long,
    timeStart: Long
): Long {
    // Starts from the earliest effect start, unbounded effects included, or 0 when the list is
    // empty.
    var nextTimeRange = speedEffects.minOfOrNull {
        it.startTotal.toLong()
    } ?: 0L
    var modifiedRange = timeRange - nextTimeRange
    var outputRange = timeRange

    LongRange(
            timeStart,
            timeStart + timeRange
        )
        .let { applyTimeRange ->
            speedEffects
                .filter { !it.isUnbounded }
                .forEach { speedEffect ->
                    LongRange(speedEffect.startTotal.toLong(), speedEffect.endTotal.toLong())
                        .let { effectRange ->
                            LongRange(
                                maxOf(applyTimeRange.first, effectRange.first),
                                minOf(applyTimeRange.last, effectRange.last)
                            )
                        }
                        .also {
                            // Records the output time left before this effect, even for effects
                            // that miss the range.
                            outputRange = modifiedRange
                        }
                        .also { insectRange ->
                            if (insectRange.isEmpty()) {
                                return@forEach
                            }
                            // For speeds above 1, the span runs to the effect's end rather than to
                            // the end of the overlap.
                            val endCoefficient = if (speedEffect.speed > 1F) {
                                speedEffect.endTotal.toLong()
                            } else {
                                insectRange.last
                            }
                            val deltaTime = endCoefficient - insectRange.first
                            modifiedRange -= (deltaTime / speedEffect.speed).toLong()
                            nextTimeRange += when {
                                // While output time remains, the whole source span is added.
                                // Otherwise only the source time that the leftover output covers
                                // at this speed is added.
                                modifiedRange > 0L -> {
                                    deltaTime
                                }
                                else -> {
                                    (outputRange * speedEffect.speed).toLong()
                                }
                            }
                            // Clamped so later effects and the final sum never see a negative
                            // remainder.
                            modifiedRange = modifiedRange.coerceAtLeast(0L)
                        }
                }
        }

    // The leftover output time is added as source time played at normal speed.
    return nextTimeRange + modifiedRange
}
