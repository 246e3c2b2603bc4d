/*
 * Assembles the editor's effect lists: visual effects are filtered against a configured string and
 * reordered, while speed, equalizer and transition effects come straight from EffectRegistry.
 */
package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.data.StringProvider
import com.fenriro.sdk.core.extensions.sortedByOrder
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.effect.registry.EffectRegistry
import org.koin.android.ext.koin.androidContext

/**
 * Builds [EditorEffects] with the visual effects sorted by the configured order
 */
object EffectsListDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, EditorEffects> {
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): EditorEffects {
        val context: Context = p1.androidContext()

        val fxEffects = p1.get<StringProvider>(org.koin.core.qualifier.named("fxEffectsProvider")).provide()
        // Only the visual effects that EffectRegistry reports enabled for the fxEffectsProvider
        // string are kept.
        val udt = EffectRegistry.getEnabledVisualEffects(context, fxEffects)

        val fxEffectsOrder = p1.get<StringListProvider>(org.koin.core.qualifier.named("fxEffectsOrderProvider")).provide()
        // Sort keys are the localized effect names from nameRes, so the order list is matched
        // against resource strings in the current locale.
        val vfx = udt.sortedByOrder(fxEffectsOrder) { context.getString(it.nameRes) }

        return EditorEffects(
            visual = vfx,
            time = EffectRegistry.getSpeedEffects(context),
            equalizer = EffectRegistry.getEqualizerEffects(context),
            transitions = EffectRegistry.getTransitionEffects(context)
        )
    }
}
