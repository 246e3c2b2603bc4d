/*
 * Creates CameraPreferences from one dependency looked up by type in the scope; the parameters
 * holder is not used.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContextHolderDefinition : Function2<Scope, ParametersHolder, CameraPreferences> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraPreferences {
        return CameraPreferences(scope.get())
    }
}
