/*
 * Slides the clip in along negative y: it starts one frame height toward positive y, with black
 * where nothing is sampled, and is half a height off midway.
 */
package com.fenriro.sdk.effects.ve.transitions.scrolldown

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionRenderer

class ScrollDownTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(targetSize: Size): EffectRenderer =
        TransitionRenderer(targetSize, durationSec, TransitionRenderer.scroll(0f, -1f))
}
