/*
 * Koin definition returning a default-constructed DurationFormatter, with no lookups from the
 * scope and no use of parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StateStoreDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {

	override fun invoke(p1: Scope, p2: ParametersHolder): DurationFormatter {
		return DurationFormatter()
	}
}
