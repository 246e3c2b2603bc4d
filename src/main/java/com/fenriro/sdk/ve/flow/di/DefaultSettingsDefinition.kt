/*
 * Supplies a CameraConfig made by its default constructor; both arguments are ignored, so each
 * invoke call yields a new default instance.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultSettingsDefinition :
    Function2<Scope, ParametersHolder, CameraConfig> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CameraConfig {
        return CameraConfig()
    }
}
