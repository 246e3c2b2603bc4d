/*
 * Yields a new DurationFormatter as the DurationFormat, which is the same thing HolderDefinition
 * builds.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ListStoreDefinition : Function2<Scope, ParametersHolder, DurationFormat> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormat {
        // Scope and parameters are ignored.
        return DurationFormatter()
    }
}
