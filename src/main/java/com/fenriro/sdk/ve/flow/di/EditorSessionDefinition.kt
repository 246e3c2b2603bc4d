/*
 * Assembles a FileCacheManager from four dependencies that Koin resolves by each parameter's
 * expected type; creation fails if any has no registration.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.media.FileCacheManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorSessionDefinition : Function2<Scope, ParametersHolder, FileCacheManager> {
    override fun invoke(scope: Scope, parmHolder: ParametersHolder): FileCacheManager {
        return FileCacheManager(
            context = scope.get(),
            mediaSizeResolver = scope.get(),
            mediaResolutionProvider = scope.get(),
            aspectRatioProvider = scope.get()
        )
    }
}
