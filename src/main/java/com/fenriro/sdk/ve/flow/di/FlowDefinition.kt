/*
 * Supplies the CameraStateListener as a freshly constructed RecordButtonImpl, which takes no
 * arguments and needs nothing from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraStateListener
import com.fenriro.sdk.ve.flow.capture.RecordButtonImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FlowDefinition : Function2<Scope, ParametersHolder, CameraStateListener> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraStateListener {
        return RecordButtonImpl()
    }
}
