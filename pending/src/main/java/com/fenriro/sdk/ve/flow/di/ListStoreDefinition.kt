package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormat
import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object ListStoreDefinition : Function2<Scope, ParametersHolder, DurationFormat> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormat {
        // Scope and parameters are ignored; the formatter comes from a plain function call.
        return m.a.a.a.a.a.o.b()
    }
}
