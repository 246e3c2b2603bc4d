/*
 * Builds a MaskOnVideoRenderer for each requested size from the provider's renderer and the shared
 * size resolver.
 */
package com.fenriro.sdk.effects.drawer

import android.util.Size
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.params.ExecutionMode
import kotlin.math.min

class EffectPlayerSessionFactory(
    private val effectPlayerProvider: RenderTargetProvider,
    private val mediaSizeResolver: SizeResolver,
) : MaskRendererFactory {

    /**
     * The shorter side is also passed, so a 1280 by 720 request passes 720.
     */
    override fun createRenderer(
        width: Int,
        height: Int,
        consistencyMode: ExecutionMode
    ): MaskOnVideoRenderer =
        MaskOnVideoRenderer(
            effectPlayerProvider.getRendererForSize(Size(width, height)),
            mediaSizeResolver,
            min(width, height),
            consistencyMode
        )

    /**
     * Support follows the provider's readiness at call time.
     */
    override fun isSupported(): Boolean {
        return effectPlayerProvider.isReady()
    }
}
