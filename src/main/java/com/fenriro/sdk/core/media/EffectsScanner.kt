/*
 * Answers the load, activate and play callbacks the same way, each with one "runScan" action
 * carrying an empty JSON object, whatever params are passed.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.EffectPlayerAction
import com.fenriro.sdk.core.effect.ArEffectInfo
import org.json.JSONObject

class EffectsScanner(override val effectInfo: ArEffectInfo) : EffectHandler() {

    private fun getScanEffects(): List<EffectPlayerAction> {
        return scanEffectsLazy
    }

    /**
     * The list is built on first use and the same instance is returned afterwards; NONE mode does
     * no locking, so two threads reading it at once could each build it.
     */
    private val scanEffectsLazy: List<EffectPlayerAction> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            EffectPlayerAction(
                "runScan",
                JSONObject().toString()
            )
        )
    }

    override fun doOnLoad(params: BackgroundParams): List<EffectPlayerAction> =
        getScanEffects()

    override fun doOnActivate(params: BackgroundParams): List<EffectPlayerAction> =
        getScanEffects()

    override fun doOnPlay(params: BackgroundParams): List<EffectPlayerAction> =
        getScanEffects()
}
