/*
 * Supplies the base visual-effect drawable with a renderer that overlays rotating corner colours.
 */
package com.fenriro.sdk.effects.ve.visual.rave

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class RaveDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RaveRenderer(drawSize)
    }
}
