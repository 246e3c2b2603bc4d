/*
 * Provides CameraMuteMicConfig without reading the scope or parameters, so this definition adds no
 * dependencies to the graph.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.CameraMuteMicConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyStateDefinition : Function2<Scope, ParametersHolder, CameraMuteMicConfig> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraMuteMicConfig {
        // All constructor parameters keep their default values
        return CameraMuteMicConfig()
    }
}
