/*
 * Adapts a bitmap and its placement to Effect3: the renderer draws the bitmap, and params say
 * where it goes.
 */
package com.fenriro.sdk.effects.media

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.core.effect.RenderParamsProvider
import java.util.UUID

/**
 * A bitmap drawn over the video on the quad that [params] place.
 */
open class BitmapEffect(
    private val uuid: UUID,
    protected val bitmap: Bitmap,
    private val params: RenderParams
) : Effect3 {

    override fun getUuid(): UUID = uuid
    /**
     * IndexedBitmapEffect overrides this with 5.
     */
    override fun getType(): Int = 2
    /**
     * Keyed by uuid, so two effects with the same bitmap still cache apart.
     */
    override fun getCacheKey(): String = uuid.toString()
    override fun getRenderParamsProvider(): RenderParamsProvider = params
    /**
     * Every call makes a new renderer, and all of them draw the same bitmap.
     */
    override fun createEffectRenderer(targetSize: Size): EffectRenderer = BitmapRenderer(bitmap, targetSize)
}
