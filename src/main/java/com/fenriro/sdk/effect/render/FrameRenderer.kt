/*
 * Renders one decoded frame per call. It binds the target framebuffer at the fixed draw size, may
 * paint a Gaussian-blurred copy of the frame as the background, and then draws the frame over it
 * with its projection and transform matrices. The blur helper is created lazily the first time a
 * frame asks for blur. It is released only if it was created, so renderers that never blur never
 * allocate it.
 */
package com.fenriro.sdk.effect.render

import com.fenriro.sdk.config.BackgroundType
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.gl.blur.GaussianBlur
import com.fenriro.sdk.core.gl.blur.GlDrawer
import com.fenriro.sdk.core.media2.Releasable
import com.fenriro.sdk.ve.media.DecodeParams

/**
 * Draws a decoded frame into the given framebuffer, with a blurred background
 * when the frame's scale type asks for one.
 */
internal class FrameRenderer(
    private val externalTexture: Boolean,
    private val drawWidth: Int,
    private val drawHeight: Int,
) : Releasable {
    private val textureHelper = GlDrawer(externalTexture)
    /**
     * LazyThreadSafetyMode.NONE adds no locking, so creating the blur and checking isInitialized
     * are not guarded against concurrent threads.
     */
    private val glRendererHolder = lazy(mode = LazyThreadSafetyMode.NONE) {  GaussianBlur(this@FrameRenderer.externalTexture, this@FrameRenderer.drawWidth, this@FrameRenderer.drawHeight) }
    private val glRenderer: GaussianBlur by glRendererHolder

    private fun drawWithMatrices(texName: Int, framebufferId: Int, isExternalTexture: Boolean, params: DecodeParams) {
        val scaleType: ScaleType = params.region.scaleType

        // A blurred background is drawn only for CenterInside with a Blur background type. Every
        // other scale type draws the frame alone.
        if (scaleType is ScaleType.CenterInside) {
            val backgroundType = scaleType.backgroundType

            if (backgroundType is BackgroundType.Blur) {
                glRenderer.blur(
                    texName,
                    framebufferId,
                    backgroundType.percent,
                    isExternalTexture,
                    params.cropMatrix,
                    params.displayMatrix
                )
            }
        }
    }

    fun drawFrame(texName: Int, framebufferId: Int, isExternalTexture: Boolean, params: DecodeParams) {
        GlUtils.bindFramebuffer(framebufferId, drawWidth, drawHeight)
        drawWithMatrices(texName, framebufferId, isExternalTexture, params)
        textureHelper.draw(
            isExternalTexture,
            texName,
            params.projectionMatrix,
            params.transformMatrix
        )
    }

    override fun release() {
        textureHelper.release()

        // The isInitialized check avoids building the blur helper just to release it.
        if (glRendererHolder.isInitialized()) {
            glRenderer.release()
        }
    }
}
