/*
 * Hands the visual-effect base a new TVFoamRenderer built for the drawSize it receives each time a
 * renderer is requested.
 */
package com.fenriro.sdk.effects.ve.visual.tvfoam

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * TV foam visual effect drawable.
 */
class TVFoamDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(
        drawSize: Size
    ): EffectRenderer = TVFoamRenderer(drawSize)
}
