/*
 * Builds a VHS2Renderer for the draw size it is given, passing along the asset manager it was
 * constructed with.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.content.res.AssetManager
import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class VHS2Drawable(private val mAssetManager: AssetManager) : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        VHS2Renderer(mAssetManager, drawSize)
}
