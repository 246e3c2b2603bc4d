package com.fenriro.sdk.camera.effects

import com.fenriro.sdk.ar.handler.CameraAREffectHandler
import com.fenriro.sdk.core.media.BackgroundParams
import kotlinx.coroutines.CoroutineScope

/**
 * Background separation on the camera: prepare loads the effect list, select applies a background
 * through the current background effect handler.
 */
internal class BackgroundSeparationManager(
    private val arEffectHandler: CameraAREffectHandler,
    private val scope: CoroutineScope
) {
    fun prepare() {
        arEffectHandler.prepareData(scope)
    }

    fun select(params: BackgroundParams) {
        arEffectHandler.applyBackground(params)
    }
}
