/*
 * Supplies the base visual-effect drawable with a renderer that animates pixel block size over
 * time.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Animated pixelation with variation of pixel size.
 */
class PixelDynamicDrawable : BaseVisualEffectDrawable() {

    /**
     * Each call builds a new renderer for the given drawing size.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return PixelDynamicRenderer(drawSize)
    }
}
