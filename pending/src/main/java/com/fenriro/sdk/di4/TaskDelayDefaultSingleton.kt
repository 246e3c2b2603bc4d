package com.fenriro.sdk.di4

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies the fixed value 500 as the default, ignoring parameters.
 */
object TaskDelayDefaultSingleton : (Scope, DefinitionParameters) -> Long {
    override fun invoke(scope: Scope, params: DefinitionParameters): Long =
        500L
}
