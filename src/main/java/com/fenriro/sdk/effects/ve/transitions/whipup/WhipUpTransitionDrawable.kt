/*
 * Whips the clip in along positive y with motion blur: its offset falls with the cube of the time
 * left, so midway it is one eighth of a height away.
 */
package com.fenriro.sdk.effects.ve.transitions.whipup

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionRenderer

class WhipUpTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(targetSize: Size): EffectRenderer =
        TransitionRenderer(targetSize, durationSec, TransitionRenderer.whip(0f, 1f))
}
