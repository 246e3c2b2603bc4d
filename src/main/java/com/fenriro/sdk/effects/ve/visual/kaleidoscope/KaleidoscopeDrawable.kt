/*
 * Supplies the four-way mirrored kaleidoscope by building a KaleidoscopeRenderer for the given
 * draw size.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class KaleidoscopeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = KaleidoscopeRenderer(drawSize)
}
