/*
 * Supplies the Clock as EditorModule.EditorConfigDuration, wrapping one dependency resolved by
 * type from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.Clock
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WrapperDefinition : Function2<Scope, ParametersHolder, Clock> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Clock {
        return EditorModule.EditorConfigDuration(scope.get())
    }
}
