/*
 * Returns a new DurationFormatter as the DurationFormat; it takes no dependencies, and neither the
 * scope nor the parameters are consulted.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.DurationFormat
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HolderDefinition : Function2<Scope, ParametersHolder, DurationFormat> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormat {
        return DurationFormatter()
    }
}
