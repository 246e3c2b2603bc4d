/*
 * Satisfies TimerControl with a new ExposureViewImpl that takes no arguments; the scope and
 * parameters are never read.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.TimerControl
import com.fenriro.sdk.ve.flow.capture.ExposureViewImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProcessorDefinition : Function2<Scope, ParametersHolder, TimerControl> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): TimerControl {
        return ExposureViewImpl()
    }
}
