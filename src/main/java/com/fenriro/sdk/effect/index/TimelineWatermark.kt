/*
 * Builds new effect stacks with an extra anchored overlay pushed last onto the visual stack,
 * placing it on top of the existing visual effects.
 */
package com.fenriro.sdk.effect.index

import com.fenriro.sdk.effect.anchor.AnchorPosition
import com.fenriro.sdk.effect.anchor.AnchorResolver
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.SpeedEffect
import com.fenriro.sdk.effects.timeline.VisualEffect
import java.util.Stack

/**
 * Returns a copy of these stacks with the watermark effect appended when the builder provides one.
 */
internal fun EffectStacks.addWatermark(
    watermarkBuilder: AnchorResolver,
    alignment: AnchorPosition
): EffectStacks {
    val stacks = EffectStacks(
        Stack<VisualEffect>().also {
            // Copying first keeps the caller's stacks unchanged; only the references are copied,
            // so the effect objects themselves stay shared.
            it.addAll(getVisualStack())
        },
        Stack<SpeedEffect>().also {
            it.addAll(getSpeedStack())
        }
    )
    watermarkBuilder.resolve(alignment)?.let { watermark ->
        stacks.getVisualStack().add(
            VisualEffect(watermark)
        )
    }
    return stacks
}
