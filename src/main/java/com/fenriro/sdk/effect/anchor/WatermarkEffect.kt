/*
 * Wraps one source bitmap as a renderable overlay effect. The first createEffectRenderer call
 * scales the bitmap to the draw size, computes its corner placement from the anchor, and caches
 * both. Later calls reuse that cache, so getRenderParamsProvider throws if called before the first
 * createEffectRenderer, because params is still uninitialised. The source bitmap is recycled once
 * a scaled copy replaces it.
 */
package com.fenriro.sdk.effect.anchor

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.effect.RenderParamsProvider
import com.fenriro.sdk.effects.media.BitmapRenderer
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

internal class WatermarkEffect(
    private val initialBitmap: Bitmap,
    private val alignment: AnchorPosition,
) : Effect3 {
    private lateinit var drawBitmap: Bitmap
    private lateinit var params: RenderParamsProvider

    override fun getType(): Int = WATERMARK_EFFECT_TYPE

    override fun getRenderParamsProvider(): RenderParamsProvider {
        return params
    }

    private val uuid: UUID = UUID.randomUUID()
    override fun getUuid(): UUID = uuid
    override fun getCacheKey(): String = initialBitmap.toString()

    private fun scaleToScreen(
        bitmap: Bitmap, alignment: AnchorPosition, screenSize: Size
    ): Pair<Bitmap, RenderParamsProvider> {
        // Pairs the longer bitmap side with a quarter of the matching draw side; a square bitmap
        // takes the width branch. For a 400x100 bitmap on a 1080-wide surface this gives 270f to
        // 400.
        val screenDimension = max(bitmap.width, bitmap.height)
        val screenSide =
            when (screenDimension) {
                bitmap.width -> {
                    val bitmapSide = bitmap.width
                    val screenSide = screenSize.width * (1 / 4f)
                    screenSide to bitmapSide
                }

                else -> {
                    val bitmapSide = bitmap.height
                    val screenSize = screenSize.height * (1 / 4f)
                    screenSize to bitmapSide
                }
            }

        // Float divided by Int, so 270f / 400 = 0.675, and the bitmap becomes 270x68 after
        // rounding 67.5 up.
        val scale = screenSide.first / screenSide.second
        val scaledBitmap = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).roundToInt(),
            (bitmap.height * scale).roundToInt(),
            true
        )

        return scaledBitmap to alignment.computePlacement(
            screenSize,
            Size(scaledBitmap.width, scaledBitmap.height)
        )
    }

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        if (!::drawBitmap.isInitialized) {
            val (bitmap, renderParamsProvider) = scaleToScreen(
                initialBitmap,
                alignment,
                drawSize
            )
            drawBitmap = bitmap
            // Recycling only when a different bitmap came back keeps drawBitmap usable when
            // scaling returned the source itself.
            if (drawBitmap != initialBitmap) {
                initialBitmap.recycle()
            }
            params = renderParamsProvider
        }
        return BitmapRenderer(drawBitmap, drawSize)
    }

    companion object {
        private const val WATERMARK_EFFECT_TYPE = 5
    }
}
