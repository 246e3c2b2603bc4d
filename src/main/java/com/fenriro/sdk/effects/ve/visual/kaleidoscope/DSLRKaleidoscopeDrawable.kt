/*
 * Supplies the DSLR-style kaleidoscope effect by building a DSLRKaleidoscopeRenderer for the given
 * draw size.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class DSLRKaleidoscopeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = DSLRKaleidoscopeRenderer(drawSize)
}
