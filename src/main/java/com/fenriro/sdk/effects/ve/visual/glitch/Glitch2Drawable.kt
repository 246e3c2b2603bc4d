/*
 * Supplies a Glitch2Renderer built for the given draw size whenever the base drawable asks for its
 * effect renderer.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class Glitch2Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = Glitch2Renderer(drawSize)
}
