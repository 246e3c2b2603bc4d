/*
 * Returns a new EmptyStringListProvider as the StringListProvider, taking nothing from the scope
 * or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.ve.flow.capture.EmptyStringListProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorDefinition : Function2<Scope, ParametersHolder, StringListProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): StringListProvider {
        return EmptyStringListProvider()
    }
}
