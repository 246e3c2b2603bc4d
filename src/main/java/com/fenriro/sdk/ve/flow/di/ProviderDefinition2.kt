/*
 * Creates the TimelineItemProvider as an EffectListProvider over the equalizer effects that
 * EffectRegistry returns for the Android context.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.timeline.music.EffectListProvider
import app.editor.timeline.music.TimelineItemProvider
import com.fenriro.sdk.effect.registry.EffectRegistry
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProviderDefinition2 : Function2<Scope, ParametersHolder, TimelineItemProvider> {

    override fun invoke(p1: Scope, p2: ParametersHolder): TimelineItemProvider {
        // androidContext() throws if Koin was started without an Android context.
        return EffectListProvider(EffectRegistry.getEqualizerEffects(p1.androidContext()))
    }
}
