package com.fenriro.sdk.ve.flow

import android.content.Context
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.media.BackgroundEffectHandler
import com.fenriro.sdk.core.media.DefaultEffectHandler
import com.fenriro.sdk.core.media.EffectFilter
import com.fenriro.sdk.core.media.EffectHandler
import com.fenriro.sdk.core.media.FileCacheManager
import com.fenriro.sdk.token.storage.license.EditorLicenseManager

/**
 * Decides which camera effects the license lets the user select, and which handler drives a
 * loaded effect: one that separates the background gets its background media from the effects
 * directory and the file cache, any other runs as it is.
 */
internal class EffectFilterImpl(
    private val context: Context,
    private val effectsPath: String,
    private val fileCacheManager: FileCacheManager
) : EffectFilter {

    /** The "Background" effect needs a license that supports background separation. */
    override fun accepts(effect: ArEffect): Boolean =
        effect.name != BACKGROUND_EFFECT ||
            (EditorLicenseManager.isInitialized() && EditorLicenseManager.license.supportsBgSeparation)

    override fun filterEffects(derivedFrom: ArEffectInfo): EffectHandler =
        if (derivedFrom.usesBgSeparation) {
            BackgroundEffectHandler(context, derivedFrom, effectsPath, fileCacheManager)
        } else {
            DefaultEffectHandler(derivedFrom)
        }

    private companion object {
        const val BACKGROUND_EFFECT = "Background"
    }
}
