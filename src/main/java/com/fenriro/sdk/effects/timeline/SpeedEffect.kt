/*
 * Wraps an intensity effect in a timed span and exposes that effect's intensity as the speed.
 */
package com.fenriro.sdk.effects.timeline

import com.fenriro.sdk.core.effect.IntensityEffect
import com.fenriro.sdk.editor.info.TimeBundle

/**
 * With the defaults, the span runs from window 0, time 0 to Int.MAX_VALUE, so isUnbounded is true
 * unless an end is passed.
 */
class SpeedEffect(
    effectDrawable: IntensityEffect,
    startTimeBundle: TimeBundle = TimeBundle(0, 0),
    startTotal: Int = 0,
    endTimeBundle: TimeBundle = TimeBundle(Int.MAX_VALUE, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE
) : TimedEffect<IntensityEffect>(
    drawable = effectDrawable,
    startWindow = startTimeBundle.window,
    startTime = startTimeBundle.time,
    startTotal = startTotal,
    endWindow = endTimeBundle.window,
    endTime = endTimeBundle.time,
    endTotal = endTotal
) {
    val speed: Float get() = drawable.intensity

    override fun toString(): String {
        return "SpeedTimedEffect{" + super.toString()
    }
}
