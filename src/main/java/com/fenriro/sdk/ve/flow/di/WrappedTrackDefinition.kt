package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.HandsFreeDialogController
import com.fenriro.sdk.ar.handler.CameraOverlay
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WrappedTrackDefinition : Function2<Scope, ParametersHolder, CameraOverlay> {

    /**
     * The timer button opens the hands-free sheet, which keeps its switch in this controller's
     * saved state (HandsFreeFragment reads the view model's timer action provider for it).
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): CameraOverlay {
        return HandsFreeDialogController()
    }
}
