package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class Glitch3Drawable : BaseVisualEffectDrawable() {

    /**
     * Each call returns a new Glitch3Renderer sized to drawSize.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        Glitch3Renderer(drawSize.width, drawSize.height)
}
