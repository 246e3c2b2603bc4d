/*
 * Gives the visual-effect base a new Transition4Renderer sized to whatever drawSize each call
 * passes in.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class Transition4Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(
        drawSize: Size
    ): EffectRenderer = Transition4Renderer(drawSize)
}
