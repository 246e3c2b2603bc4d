package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraStorage
import com.fenriro.sdk.ar.handler.DraftRecordingProvider
import x.b.a.b.b.b.b as androidContext
import x.b.c.k.b.b as named
import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object ProcessingSessionDefinition : Function2<Scope, ParametersHolder, CameraStorage> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraStorage {
        // Arguments are positional: seven typed lookups, the Android context, the
        // videoDurationExtractor binding, then one more typed lookup. Reordering can hand a
        // dependency to the wrong parameter.
        return DraftRecordingProvider(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.androidContext(),
            scope.get(named("videoDurationExtractor")),
            scope.get()
        )
    }
}
