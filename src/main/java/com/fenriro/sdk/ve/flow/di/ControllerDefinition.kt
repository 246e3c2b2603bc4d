/*
 * Koin definition that ignores its scope and parameters and returns a new NoOpController as the
 * Ticker on each invoke.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.Ticker
import com.fenriro.sdk.ve.flow.capture.NoOpController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ControllerDefinition : Function2<Scope, ParametersHolder, Ticker> {

    override fun invoke(p1: Scope, p2: ParametersHolder): Ticker {
        return NoOpController()
    }
}
