/*
 * Koin definition that answers TimerSource requests with a newly created CameraTimerImpl, ignoring
 * the scope and the parameters given.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.TimerSource
import com.fenriro.sdk.ve.flow.capture.CameraTimerImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionStoreDefinition : Function2<Scope, ParametersHolder, TimerSource> {

    override fun invoke(p1: Scope, p2: ParametersHolder): TimerSource {
        return CameraTimerImpl()
    }
}
