package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.DurationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WrapperDefinition : Function2<Scope, ParametersHolder, DurationProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationProvider {
        // EditorConfigDuration takes one dependency, resolved from the scope by its parameter
        // type.
        return EditorModule.EditorConfigDuration(scope.get())
    }
}
