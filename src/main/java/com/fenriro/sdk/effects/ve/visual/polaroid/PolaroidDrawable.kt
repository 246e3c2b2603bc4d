/*
 * Supplies the base visual-effect drawable with a renderer that fades a tinted, brightened look in
 * and out.
 */
package com.fenriro.sdk.effects.ve.visual.polaroid

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class PolaroidDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return PolaroidRenderer(drawSize)
    }

}
