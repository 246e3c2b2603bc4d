package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.TimerToggleController
import com.fenriro.sdk.ar.handler.CameraOverlay
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WrappedTrackDefinition : Function2<Scope, ParametersHolder, CameraOverlay> {

    /**
     * The one constructor dependency is resolved by type from the scope; resolution throws if none
     * is registered.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): CameraOverlay {
        return TimerToggleController(p1.get())
    }
}
