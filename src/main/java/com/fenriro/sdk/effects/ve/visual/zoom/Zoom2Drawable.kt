package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * The [Zoom2Drawable] is a [BaseVisualEffectDrawable]
 * with [Zoom2Renderer] implementation as [EffectRenderer].
 */
class Zoom2Drawable : BaseVisualEffectDrawable() {

    /**
     * Each call builds a new Zoom2Renderer sized to drawSize; nothing is cached here.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Zoom2Renderer(drawSize)
    }

}
