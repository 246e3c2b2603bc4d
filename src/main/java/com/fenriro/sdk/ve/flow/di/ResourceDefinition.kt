/*
 * Serves a new EmptyStringListProvider whenever a StringListProvider is built through this
 * definition; nothing from the scope is used.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.ve.flow.capture.EmptyStringListProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ResourceDefinition : Function2<Scope, ParametersHolder, StringListProvider> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): StringListProvider {
        return EmptyStringListProvider()
    }
}
