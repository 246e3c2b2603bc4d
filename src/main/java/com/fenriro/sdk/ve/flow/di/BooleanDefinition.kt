/*
 * Provides a plain Boolean by negating supportsMultiRecords on the CameraConfig found in the
 * scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BooleanDefinition : Function2<Scope, ParametersHolder, Boolean> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Boolean {
        // Example: a config with supportsMultiRecords true yields false, and false yields true.
        return !scope.get<CameraConfig>().supportsMultiRecords
    }
}
