/*
 * Slides the clip in along positive x: it starts one frame width toward negative x, with black
 * where nothing is sampled, and is half a width off midway.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollright

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionRenderer

class ScrollRightTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(targetSize: Size): EffectRenderer =
        TransitionRenderer(targetSize, durationSec, TransitionRenderer.scroll(1f, 0f))
}
