/*
 * Builds transition effects from a descriptor and a fixed duration: thumbnail, icon and title
 * resources are resolved once at construction from the descriptor's resourceIdentifier, and
 * provide reflectively calls the effect's sole public constructor, passing the duration to every
 * parameter.
 */
package com.fenriro.sdk.effects.ve.transitions

import android.content.Context

import com.fenriro.sdk.core.effect.EffectInfo2 as IEffectDrawable
import com.fenriro.sdk.core.extensions.getResourceId
import com.fenriro.sdk.effect.registry.DrawableResources
import com.fenriro.sdk.effect.registry.EffectResourceIds
import com.fenriro.sdk.effect.registry.EffectDescriptor

class TransitionEffectProviderImpl internal constructor(
    context: Context,
    private val duration: Float,
    private val effect: EffectDescriptor<out BaseTransitionEffectDrawable>
) : TransitionEffectProvider<IEffectDrawable> {

    override val clazz: Class<out IEffectDrawable> = effect.clazz

    override val thumbRes: Int =
        (context.getResourceId("ic_transition_thumb_${effect.resourceIdentifier}", "drawable")
            ?: DrawableResources.ic_effect)

    override val iconRes: Int =
        (context.getResourceId("ic_transition_${effect.resourceIdentifier}", "drawable")
            ?: DrawableResources.ic_effect)

    override val titleRes: Int =
        (context.getResourceId("transition_effect_${effect.resourceIdentifier}", "string")
            ?: EffectResourceIds.editor_effect_empty_name)

    override fun provide(): IEffectDrawable {
        // single throws when the class has no public constructor or more than one.
        val constructor = effect.clazz.constructors.single()
        // Every constructor parameter must be a float and receives the transition duration
        val constructorArgs = constructor.parameterTypes.map { parameterClass ->
            when (parameterClass) {
                // Matches only the primitive float class, so a boxed Float parameter is rejected;
                // with duration 1.5f, a constructor taking one non-null Kotlin Float is called
                // with 1.5f.
                Float::class.java -> duration
                else -> throw IllegalArgumentException("Not supported constructor!")
            }
        }.toTypedArray()
        return constructor.newInstance(*constructorArgs) as IEffectDrawable
    }
}
