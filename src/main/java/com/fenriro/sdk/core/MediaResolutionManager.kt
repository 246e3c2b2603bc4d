/*
 * Supplies frame renderers. The default one is sized from the medium resolution preset and the
 * current aspect ratio, built on first request and then reused. A fresh one is made for any
 * explicit size.
 */
package com.fenriro.sdk.core

import android.util.Size
import com.fenriro.sdk.core.effect.FrameRenderer
import com.fenriro.sdk.core.media.AspectRatioProvider
import kotlin.LazyThreadSafetyMode

class MediaResolutionManager(
    private val mediaSizeResolver: SizeResolver,
    private val mediaResolutionProvider: ResolutionTable,
    private val aspectRatioProvider: AspectRatioProvider,
) : RenderTargetProvider {

    /**
     * NONE mode does no locking, so the first access must not race across threads.
     */
    private val lazySize: Lazy<FrameRenderer> = lazy(LazyThreadSafetyMode.NONE) {
        val size = mediaSizeResolver.getSizeForAspect(
            mediaResolutionProvider.getMediumResolution(),
            aspectRatioProvider.provide()
        )
        FrameRenderer(size)
    }
    override fun getDefaultRenderer(): Renderer = lazySize.value

    override fun getRendererForSize(size: Size) = FrameRenderer(size)

    override fun isReady(): Boolean {
        return false
    }
}
