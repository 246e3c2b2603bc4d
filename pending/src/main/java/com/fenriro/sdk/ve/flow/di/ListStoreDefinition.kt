package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ListStoreDefinition : Function2<Scope, ParametersHolder, DurationFormatter2> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormatter2 {
        // Scope and parameters are ignored; the formatter comes from a plain function call.
        return m.a.a.a.a.a.o.b()
    }
}
