/*
 * Builds the UriInspector for Koin as a MusicDataExtractor from two scope lookups; the parameters
 * holder is never read.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.media.UriInspector
import com.fenriro.sdk.ve.flow.audioduration.MusicDataExtractor
import org.koin.core.qualifier.named
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioDurationDefinition : Function2<Scope, ParametersHolder, UriInspector> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): UriInspector {
        // The second lookup is qualified, so a definition named audioDurationExtractor must be
        // registered or resolution fails.
        return MusicDataExtractor(
            scope.get(),
            scope.get(
                named("audioDurationExtractor")
            )
        )
    }
}
