/*
 * Koin definition that ignores scope and parameters and returns a freshly constructed
 * EffectAnimationHolder on each invoke.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.timeline.music.EffectAnimationHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyStateDefinition2 : Function2<Scope, ParametersHolder, EffectAnimationHolder> {

    override fun invoke(p1: Scope, p2: ParametersHolder): EffectAnimationHolder =
        EffectAnimationHolder()
}
