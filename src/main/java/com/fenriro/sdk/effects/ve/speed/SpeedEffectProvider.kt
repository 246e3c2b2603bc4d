/*
 * Exposes a speed effect descriptor through EffectInfo2, resolving name, icon and color resources
 * once at construction from names built on the descriptor's resourceIdentifier, each with its own
 * fallback. provide builds a fresh effect on every call by reflection.
 */
package com.fenriro.sdk.effects.ve.speed

import android.content.Context

import com.fenriro.sdk.core.effect.EffectInfo2 as IEffectDrawable
import com.fenriro.sdk.core.extensions.getResourceId
import com.fenriro.sdk.effect.registry.ColorResources
import com.fenriro.sdk.effect.registry.DrawableResources
import com.fenriro.sdk.effect.registry.EffectResourceIds
import com.fenriro.sdk.effect.registry.EffectDescriptor
import com.fenriro.sdk.effect.registry.EffectInfo2

class SpeedEffectProvider(
    context: Context,
    private val effect: EffectDescriptor<out BaseEffect>
) : EffectInfo2<IEffectDrawable> {

    /**
     * Unchecked cast: the type argument is erased at runtime, so this cast never fails here.
     */
    override val clazz: Class<IEffectDrawable> = effect.clazz as Class<IEffectDrawable>
    override val id: String = effect.resourceIdentifier

    override val nameRes: Int =
        (context.getResourceId("time_effect_${effect.resourceIdentifier}", "string")
            ?: EffectResourceIds.editor_effect_empty_name)

    override val iconRes: Int =
        (context.getResourceId("ic_time_effect_${effect.resourceIdentifier}", "drawable")
            ?: DrawableResources.ic_effect)

    /**
     * For identifier "rapid" this looks up the color time_effect_color_rapid; unlike the equalizer
     * provider, the fallback is the default effect color rather than transparent.
     */
    override val colorRes: Int =
        (context.getResourceId("time_effect_color_${effect.resourceIdentifier}", "color")
        ?: ColorResources.effect_default_color)

    override fun provide(): IEffectDrawable {
        // The no-argument constructor (the effects' default speed); the BaseEffect license check
        // can throw here.
        val constructor = effect.clazz.getConstructor()
        return constructor.newInstance() as IEffectDrawable
    }
}
