/*
 * Passes the asset manager on to a Transition1Renderer so it can load its mesh, index and
 * animation assets, sized to the requested draw area.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.content.res.AssetManager
import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class Transition1Drawable(private val mAssetManager: AssetManager) : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Transition1Renderer(mAssetManager, drawSize)
    }

}
