/*
 * Builds an EffectListViewModel over the equalizer effects held in EffectRegistry.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.ve.flow.R
import app.editor.timeline.music.EffectListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object BackgroundEffectDefinition : Function2<Scope, ParametersHolder, EffectListViewModel> {

    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): EffectListViewModel {
        val context = scope.get<Context>()
        // The effect list is read with androidContext(), while the view model gets the Context
        // resolved by type; both lookups must succeed, and bg_effect_normal is passed as
        // noneIconRes.
        val effects = EffectRegistry.getEqualizerEffects(scope.androidContext())
        return EffectListViewModel(effects, context, noneIconRes = R.drawable.bg_effect_normal)
    }
}
