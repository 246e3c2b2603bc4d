/*
 * Builds the CameraController from two dependencies, each resolved from the scope by its
 * constructor parameter type.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PresenterDefinition : Function2<Scope, ParametersHolder, CameraController> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraController {
        return CameraController(scope.get(), scope.get())
    }
}
