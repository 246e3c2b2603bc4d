/*
 * Base for speed effects that gives each instance its own random UUID and rejects construction
 * unless the subclass's registry id is licensed.
 */
package com.fenriro.sdk.effects.ve.speed

import com.fenriro.sdk.core.effect.IntensityEffect
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.token.storage.license.EditorLicenseManager

import java.util.UUID

abstract class BaseEffect : IntensityEffect {

    private val mUuid: UUID = UUID.randomUUID()
    override fun getUuid(): UUID = mUuid

    init {
        require(EditorLicenseManager.isEffectAvailable(EffectRegistry.getEffectIdByClass(this.javaClass))) { "Not available" }
    }
}
