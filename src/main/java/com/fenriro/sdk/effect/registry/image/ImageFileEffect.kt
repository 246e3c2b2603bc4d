package com.fenriro.sdk.effect.registry.image

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.effect.RenderParamsProvider
import com.fenriro.sdk.effects.media.BitmapRenderer
import java.util.UUID

/**
 * An image file drawn over the whole video; [path] is its cache key.
 */
class ImageFileEffect(
    private val path: String,
    private val videoSize: Size,
    private val bitmap: Bitmap
) : Effect3 {

    private val uuid = UUID.randomUUID()

    override fun getUuid(): UUID = uuid
    override fun getType(): Int = 7
    override fun getCacheKey(): String = path
    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }
    override fun createEffectRenderer(targetSize: Size): EffectRenderer = BitmapRenderer(bitmap, videoSize)
}
