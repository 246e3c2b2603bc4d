package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * The [ZoomDrawable] is a [BaseVisualEffectDrawable]
 * with [ZoomRenderer] implementation as [EffectRenderer].
 */
class ZoomDrawable : BaseVisualEffectDrawable() {

    /**
     * Each call builds a new ZoomRenderer sized to drawSize; nothing is cached here.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ZoomRenderer(drawSize)
    }

}
