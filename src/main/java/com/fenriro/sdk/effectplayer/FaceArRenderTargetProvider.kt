package com.fenriro.sdk.effectplayer

import android.util.Size
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.core.Renderer
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration
import com.fenriro.sdk.effect_player.EffectPlayerFactory

/**
 * Gives renderers that draw Face AR effects: each one is an effect player for the frame size,
 * following at most maxFaces faces. The default one is sized like MediaResolutionManager's.
 */
internal class FaceArRenderTargetProvider(
    private val mediaSizeResolver: SizeResolver,
    private val mediaResolutionProvider: ResolutionTable,
    private val aspectRatioProvider: AspectRatioProvider,
    private val maxFaces: Int
) : RenderTargetProvider {

    private val lazyRenderer: Renderer by lazy(LazyThreadSafetyMode.NONE) {
        getRendererForSize(
            mediaSizeResolver.getSizeForAspect(
                mediaResolutionProvider.getMediumResolution(),
                aspectRatioProvider.provide()
            )
        )
    }

    override fun getDefaultRenderer(): Renderer = lazyRenderer

    /**
     * Creates a new effect player on every call.
     */
    override fun getRendererForSize(size: Size): Renderer {
        val effectPlayer = EffectPlayerFactory.createEffectPlayer(EffectPlayerConfiguration(size.width, size.height))
            ?: throw IllegalStateException("The effect player could not be created")
        effectPlayer.setMaxFaces(maxFaces)
        return EffectPlayerWrapper(effectPlayer, EffectConfigParser())
    }

    override fun isReady(): Boolean = true
}
