/*
 * Supplies a Transition3Renderer sized to the draw area whenever the base visual-effect drawable
 * asks for its effect renderer.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class Transition3Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Transition3Renderer(drawSize)
    }

}
