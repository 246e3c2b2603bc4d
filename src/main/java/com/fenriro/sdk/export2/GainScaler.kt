/*
 * Multiplies the eight render-parameter values of effects in place by one factor. scaleEffectGains
 * only touches effects whose renderParamsProvider is a RenderParams, and it returns the same list.
 */
package com.fenriro.sdk.export2

import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.effects.timeline.VisualEffect

fun List<VisualEffect>.scaleEffectGains(scaleFactor: Float): List<VisualEffect> {
    forEach { effect ->
        (effect.drawable.renderParamsProvider as? RenderParams)?.let { renderParams ->
            renderParams.scaleBuffer(scaleFactor)
        }
    }
    return this
}

fun RenderParams.scaleBuffer(scaleFactor: Float) {
    val floatBuffer = buffer
    val array = FloatArray(floatBuffer.capacity())
    floatBuffer.get(array)
    // Rewinding after the bulk read leaves the buffer position at 0. The buffer needs at least
    // eight values for setValues.
    floatBuffer.rewind()

    val scaledParams = array.map { (it * scaleFactor) }.toFloatArray()

    setValues(
        scaledParams[0],
        scaledParams[1],
        scaledParams[2],
        scaledParams[3],
        scaledParams[4],
        scaledParams[5],
        scaledParams[6],
        scaledParams[7],
    )
}
