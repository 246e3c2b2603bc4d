/*
 * Supplies CameraStorage as a DraftRecordingProvider built from ten arguments: eight unqualified
 * type lookups, the Android context, and one lookup by name.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CameraStorage
import com.fenriro.sdk.ar.handler.DraftRecordingProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProcessingSessionDefinition : Function2<Scope, ParametersHolder, CameraStorage> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraStorage {
        // Arguments are positional, so each unqualified get() infers its type from the matching
        // constructor parameter. androidContext() fails unless Koin was started with an Android
        // context, and the ninth argument needs a definition named videoDurationExtractor.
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
