/*
 * Builds the ResultSource as an ExportBundleProvider whose session helper and serializer are
 * resolved from the scope by type; a missing registration makes creation fail.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.ResultSource
import com.fenriro.sdk.ve.flow.export.ExportBundleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TimelineDefinition : Function2<Scope, ParametersHolder, ResultSource> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): ResultSource {
        return ExportBundleProvider(
            sessionHelper = scope.get(),
            sessionSerializer = scope.get(),
        )
    }
}
