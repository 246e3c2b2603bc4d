/*
 * Fades the incoming clip in from black: each pixel mixes opaque black with the frame by progress,
 * so at half the duration each pixel is half black and half frame.
 */
package com.fenriro.sdk.effects.ve.transitions.fade

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionRenderer

class FadeTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(targetSize: Size): EffectRenderer =
        TransitionRenderer(targetSize, durationSec, TransitionRenderer.FADE)
}
