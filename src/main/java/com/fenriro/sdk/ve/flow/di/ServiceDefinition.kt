/*
 * Returns a PlayerFactory as the RecorderFactory, built with no arguments and without reading the
 * scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.pip.RecorderFactory
import com.fenriro.sdk.pip.PlayerFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ServiceDefinition : Function2<Scope, ParametersHolder, RecorderFactory> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): RecorderFactory {
        return PlayerFactory()
    }
}
