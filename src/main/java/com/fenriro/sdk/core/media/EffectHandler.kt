/*
 * Base class for per-effect handlers. Each lifecycle phase maps BackgroundParams to effect-player
 * commands and defaults to an empty list, so subclasses override only the phases they need.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.EffectPlayerAction
import com.fenriro.sdk.core.effect.ArEffectInfo

abstract class EffectHandler {
    abstract val effectInfo: ArEffectInfo

    open fun doOnLoad(
        params: BackgroundParams,
    ): List<EffectPlayerAction> = emptyList()

    open fun doOnActivate(
        params: BackgroundParams = BackgroundParams.Empty,
    ): List<EffectPlayerAction> = emptyList()

    open fun doOnPlay(
        params: BackgroundParams,
    ): List<EffectPlayerAction> = emptyList()

    open fun doOnPause(
        params: BackgroundParams,
    ): List<EffectPlayerAction> = emptyList()
}
