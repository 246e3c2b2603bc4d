/*
 * Exposes an equalizer effect descriptor through EffectInfo2: name and icon resources are resolved
 * once at construction from the descriptor's resourceIdentifier, and provide builds effect
 * instances reflectively, which can throw when the BaseEqualizerEffect license check fails.
 */
package com.fenriro.sdk.effects.ve.equalizer

import android.content.Context

import com.fenriro.sdk.core.effect.FilterGraphProvider as IEqualizerEffect
import com.fenriro.sdk.core.extensions.getResourceId
import com.fenriro.sdk.effect.registry.ColorResources
import com.fenriro.sdk.effect.registry.DrawableResources
import com.fenriro.sdk.effect.registry.EffectResourceIds
import com.fenriro.sdk.effect.registry.EffectDescriptor
import com.fenriro.sdk.effect.registry.EffectInfo2

class EqualizerEffectProvider(
    context: Context,
    private val effect: EffectDescriptor<out BaseEqualizerEffect>
) : EffectInfo2<IEqualizerEffect> {

    override val clazz: Class<IEqualizerEffect> = effect.clazz as Class<IEqualizerEffect>
    override val id: String = effect.resourceIdentifier

    /**
     * For identifier "bass" the looked-up string is equalizer_effect_bass; a null lookup falls
     * back to the empty-name resource.
     */
    override val nameRes: Int =
        (context.getResourceId("equalizer_effect_${effect.resourceIdentifier}", "string")
            ?: EffectResourceIds.editor_effect_empty_name)

    override val iconRes: Int =
        (context.getResourceId("ic_equalizer_effect_${effect.resourceIdentifier}", "drawable")
            ?: DrawableResources.ic_effect)

    override val colorRes: Int = ColorResources.transparent

    override fun provide(): IEqualizerEffect {
        // Requires exactly one public constructor, and it must take no arguments; single throws
        // when there are zero or several.
        val constructor = effect.clazz.constructors.single()
        return constructor.newInstance() as IEqualizerEffect
    }
}
