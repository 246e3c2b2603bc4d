package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraPreferences
import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object ContextHolderDefinition : Function2<Scope, ParametersHolder, CameraPreferences> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraPreferences {
        // The single constructor argument is resolved from the scope by its declared type.
        return CameraPreferences(scope.get())
    }
}
