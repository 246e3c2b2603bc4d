/*
 * Creates a CameraFacingProvider from two constructor arguments that Koin resolves by declared
 * type, so both must be registered.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraFacingProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PipelineDefinition : Function2<Scope, ParametersHolder, CameraFacingProvider> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): CameraFacingProvider {
        return CameraFacingProvider(scope.get(), scope.get())
    }
}
