/*
 * Base for equalizer effects whose construction throws IllegalArgumentException unless the license
 * manager reports the subclass's registry id as available.
 */
package com.fenriro.sdk.effects.ve.equalizer

import com.fenriro.sdk.core.effect.FilterGraphProvider as IEqualizerEffect
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.token.storage.license.EditorLicenseManager

abstract class BaseEqualizerEffect : IEqualizerEffect {

    init {
        require(EditorLicenseManager.isEffectAvailable(EffectRegistry.getEffectIdByClass(this.javaClass))) { "Not available" }
    }
}
