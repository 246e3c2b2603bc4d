/*
 * Binds VideoActionHandler to a new ExportResultHandler, built with no arguments, leaving the
 * scope and parameters unused.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.VideoActionHandler
import com.fenriro.sdk.ve.flow.export.ExportResultHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FlowStateDefinition : Function2<Scope, ParametersHolder, VideoActionHandler> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): VideoActionHandler {
        return ExportResultHandler()
    }
}
