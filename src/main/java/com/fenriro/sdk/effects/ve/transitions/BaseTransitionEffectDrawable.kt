/*
 * Base for transition effects holding a duration in seconds, a per-instance random UUID and a
 * cache key shared by all instances of one subclass.
 */
package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.RenderParamsProvider

import java.util.UUID

abstract class BaseTransitionEffectDrawable(protected val durationSec: Float) : Effect3 {
    private val mUuid: UUID = UUID.randomUUID()
    override fun getUuid(): UUID = mUuid
    override fun getType(): Int = 8
    override fun getCacheKey(): String = javaClass.name
    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }
}
