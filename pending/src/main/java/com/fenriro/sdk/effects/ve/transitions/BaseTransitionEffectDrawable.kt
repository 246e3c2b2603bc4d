package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.RenderParamsProvider

import java.util.UUID

abstract class BaseTransitionEffectDrawable(protected val durationSec: Float) : Effect3 {
    override val uuid: UUID = UUID.randomUUID()
    override val type: Int = 8
    /**
     * The key is the runtime subclass name only, so instances with different durationSec share one
     * key.
     */
    override val cacheKey: String = javaClass.name
    override val renderParamsProvider: RenderParamsProvider = RenderParamsProvider { null }
}
