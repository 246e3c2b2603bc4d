/*
 * Koin definition returning the constant Long 500 regardless of scope or parameters.
 */
package com.fenriro.sdk.di4

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TaskDelayDefaultSingleton : (Scope, ParametersHolder) -> Long {
    override fun invoke(scope: Scope, params: ParametersHolder): Long =
        500L
}
