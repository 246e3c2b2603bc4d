/*
 * Whips the clip in along positive x with motion blur: its offset falls with the cube of the time
 * left, so midway it is one eighth of a width away.
 */
package com.fenriro.sdk.effects.ve.transitions.whipright

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionRenderer

class WhipRightTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(targetSize: Size): EffectRenderer =
        TransitionRenderer(targetSize, durationSec, TransitionRenderer.whip(1f, 0f))
}
