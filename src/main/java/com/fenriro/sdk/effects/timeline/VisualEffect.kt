/*
 * Wraps a visual drawable as a timed effect, and as a value provider it can produce a fresh effect
 * with the same span around a resolved drawable.
 */
package com.fenriro.sdk.effects.timeline

import com.fenriro.sdk.core.ValueProvider
import com.fenriro.sdk.core.effect.Effect3 as VisualDrawable
import com.fenriro.sdk.editor.info.TimeBundle

class VisualEffect(
    effectDrawable: VisualDrawable,
    startTimeBundle: TimeBundle = TimeBundle(0, 0),
    startTotal: Int = 0,
    endTimeBundle: TimeBundle = TimeBundle(Int.MAX_VALUE, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE
) : TimedEffect<VisualDrawable>(
    drawable = effectDrawable,
    startWindow = startTimeBundle.window,
    startTime = startTimeBundle.time,
    startTotal = startTotal,
    endWindow = endTimeBundle.window,
    endTime = endTimeBundle.time,
    endTotal = endTotal
), ValueProvider<VisualEffect> {

    override fun toString(): String {
        return "VisualTimedEffect{" + super.toString()
    }

    /**
     * Builds a new VisualEffect with the same window, time and total on both edges. If the
     * drawable is itself a value provider, its value is used when that value is a visual drawable;
     * otherwise the original drawable is kept.
     */
    override fun getValue(): VisualEffect {
        val drawable = if (drawable is ValueProvider<*>) {
            (drawable as ValueProvider<*>).getValue() as? VisualDrawable ?: drawable
        } else {
            drawable
        }
        return VisualEffect(
            effectDrawable = drawable,
            startTimeBundle = TimeBundle(
                startWindow,
                startTime
            ),
            startTotal = startTotal,
            endTimeBundle = TimeBundle(
                endWindow,
                endTime
            ),
            endTotal = endTotal,
        )
    }
}
