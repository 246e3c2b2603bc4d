package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraFacing
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PipelineDefinition : Function2<Scope, ParametersHolder, CameraFacing> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): CameraFacing {
        // Both constructor arguments resolve by type, inferred from CameraFacing's parameter
        // types.
        return CameraFacing(scope.get(), scope.get())
    }
}
