package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.media.UriInspector
import com.fenriro.sdk.ve.flow.audioduration.MusicDataExtractor
import x.b.c.k.b.b as named
import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object AudioDurationDefinition : Function2<Scope, ParametersHolder, UriInspector> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): UriInspector {
        // The extractor is chosen by its audioDurationExtractor qualifier, separate from the
        // videoDurationExtractor binding used for draft recording.
        return MusicDataExtractor(
            scope.get(),
            scope.get(
                named("audioDurationExtractor")
            )
        )
    }
}
