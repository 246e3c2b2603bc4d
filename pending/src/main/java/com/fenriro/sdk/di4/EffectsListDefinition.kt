package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.data.StringProvider
import com.fenriro.sdk.core.extensions.sortedByOrder
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.effect.registry.EffectRegistry
import x.b.a.b.b.b

/**
 * Builds [EditorEffects] with the visual effects sorted by the configured order
 */
object EffectsListDefinition : Function2<x.b.c.m.a, x.b.c.j.a, EditorEffects> {
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): EditorEffects {
        val context: Context = p1.b()

        val fxEffects = p1.a<StringProvider>(
            StringProvider::class, x.b.c.k.b("fxEffectsProvider"), null
        ).provide()
        // Only the visual effects depend on the fxEffectsProvider value and the order list. The
        // speed, equalizer and transition lists are used as the registry returns them.
        val udt = EffectRegistry.getEnabledVisualEffects(context, fxEffects)

        val fxEffectsOrder = p1.a<StringListProvider>(
            StringListProvider::class, x.b.c.k.b("fxEffectsOrderProvider"), null
        ).provide()
        // The sort key is each effect's name resource, read through the context, so it follows the
        // active locale.
        val vfx = udt.sortedByOrder(fxEffectsOrder) { context.getString(it.nameRes) }

        return EditorEffects(
            vfx = vfx,
            speed = EffectRegistry.getSpeedEffects(context),
            audio = EffectRegistry.getEqualizerEffects(context),
            transitions = EffectRegistry.getTransitionEffects(context)
        )
    }
}
