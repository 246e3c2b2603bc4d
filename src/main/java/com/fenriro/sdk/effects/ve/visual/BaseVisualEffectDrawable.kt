/*
 * Base for visual effects: each instance gets a random UUID, a fixed type and a null-returning
 * params provider, and construction fails when the license check for the subclass's registered id
 * fails.
 */
package com.fenriro.sdk.effects.ve.visual

import com.fenriro.sdk.core.effect.Effect3 as IVisualEffectDrawable
import com.fenriro.sdk.core.effect.RenderParamsProvider
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import java.util.UUID

abstract class BaseVisualEffectDrawable : IVisualEffectDrawable {

    private val mUuid = UUID.randomUUID()
    override fun getUuid(): UUID = mUuid
    override fun getType(): Int = 1
    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }
    /**
     * Runtime subclass name, so all instances of one effect class share a key.
     */
    override fun getCacheKey(): String = this::class.java.name

    init {
        /* Only effects allowed by the editor license can be created. */
        EditorLicenseManager.isEffectAvailable(EffectRegistry.getEffectIdByClass(this::class.java))
            .also { require(it) { "Not available" } }
    }
}
