/*
 * Supplies a StarsRenderer built for the given draw size whenever the base visual-effect drawable
 * asks for its effect renderer.
 */
package com.fenriro.sdk.effects.ve.visual.stars

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class StarsDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return StarsRenderer(drawSize)
    }

}
