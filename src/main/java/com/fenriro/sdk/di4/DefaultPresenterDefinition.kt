/*
 * Builds the EffectsViewModel from whichever CacheDirectoryProvider the scope resolves.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.editor.state.EffectsViewModel

/**
 * Base define for [EffectsViewModel]
 */
internal object DefaultPresenterDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, EffectsViewModel> {

    /**
     * The parameters holder is unused; only the scope supplies dependencies.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): EffectsViewModel {
        // Koin throws here if no CacheDirectoryProvider definition is reachable from this scope.
        return EffectsViewModel(
            sessionParamsProvider = p1.get<CacheDirectoryProvider>()
        )
    }
}
