/*
 * Supplies a VHSRenderer sized to the draw size as its effect renderer, with no text overlay or
 * sharpening pass.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Drawable that applies [VHSRenderer].
 */
class VHSDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = VHSRenderer(drawSize)
}
