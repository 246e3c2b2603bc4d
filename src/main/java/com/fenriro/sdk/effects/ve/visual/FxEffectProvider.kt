/*
 * Adapts an effect descriptor into effect info. Name, icon and colour resource ids are looked up
 * by name from the descriptor's identifier when the provider is built, each with a fallback, and
 * provide() builds a new effect instance by reflection.
 */
package com.fenriro.sdk.effects.ve.visual

import android.content.Context
import android.content.res.AssetManager
import com.fenriro.sdk.core.effect.EffectInfo2 as IEffectDrawable
import com.fenriro.sdk.core.extensions.getResourceId
import com.fenriro.sdk.effect.registry.ColorResources
import com.fenriro.sdk.effect.registry.DrawableResources
import com.fenriro.sdk.effect.registry.EffectDescriptor
import com.fenriro.sdk.effect.registry.EffectInfo2
import com.fenriro.sdk.effect.registry.EffectResourceIds

class FxEffectProvider(
    private val context: Context,
    private val effect: EffectDescriptor<out BaseVisualEffectDrawable>
) : EffectInfo2<IEffectDrawable> {
    override val id: String = effect.resourceIdentifier

    @Suppress("UNCHECKED_CAST")
    override val clazz: Class<IEffectDrawable> = effect.clazz as Class<IEffectDrawable>

    /**
     * For identifier "acid" this looks up the string "visual_effect_acid"; a null lookup result
     * falls back to the default.
     */
    override val nameRes: Int =
        context.getResourceId("visual_effect_${effect.resourceIdentifier}", "string")
            ?: EffectResourceIds.editor_effect_empty_name

    override val iconRes: Int =
        context.getResourceId("ic_visual_effect_${effect.resourceIdentifier}", "drawable")
            ?: DrawableResources.ic_effect

    override val colorRes: Int =
        context.getResourceId("visual_effect_color_${effect.resourceIdentifier}", "color")
            ?: ColorResources.effect_default_color

    override fun provide(): IEffectDrawable {
        // Uses the first public constructor that reflection reports; each of its parameter types
        // must be one mapped below.
        val effectConstructor = effect.clazz.constructors.first()
        val constructorArgs = effectConstructor.parameterTypes.map {
            when (it) {
                // if needed, add here more possible constructor args
                AssetManager::class.java -> context.assets
                else -> throw IllegalArgumentException("Not supported constructor!")
            }
        }.toTypedArray()

        // A no-argument constructor gives an empty array. Construction runs the base license
        // check, and reflection reports its failure wrapped in InvocationTargetException.
        return effectConstructor.newInstance(*constructorArgs) as IEffectDrawable
    }
}
