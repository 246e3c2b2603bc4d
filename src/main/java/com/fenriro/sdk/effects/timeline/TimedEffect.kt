/*
 * Pairs a drawable with a mutable time span and takes its identity from that drawable; setStart
 * and setEnd change one edge of the span in place.
 */
package com.fenriro.sdk.effects.timeline

import com.fenriro.sdk.core.effect.EffectInfo2 as EffectDrawable
import com.fenriro.sdk.editor.info.TimeBundle
import java.util.UUID

open class TimedEffect<T : EffectDrawable> protected constructor(
    val drawable: T,
    startWindow: Int,
    startTime: Int,
    startTotal: Int,
    endWindow: Int,
    endTime: Int,
    endTotal: Int
) : TimeSpan(
    startWindow = startWindow,
    startTime = startTime,
    startTotal = startTotal,
    endWindow = endWindow,
    endTime = endTime,
    endTotal = endTotal
) {
    /**
     * This is read from the drawable on each access, so effects that wrap the same drawable share
     * one uuid, which the uuid lookups and removals in EffectStacks match on.
     */
    val uuid: UUID get() = drawable.uuid

    fun setEnd(endTimeBundle: TimeBundle, endTotal: Int) {
        endWindow = endTimeBundle.window
        endTime = endTimeBundle.time
        this.endTotal = endTotal
    }

    fun setStart(startTimeBundle: TimeBundle, startTotal: Int) {
        startWindow = startTimeBundle.window
        startTime = startTimeBundle.time
        this.startTotal = startTotal
    }

    override fun toString(): String {
        return "drawable = $drawable + ${super.toString()}"
    }
}
