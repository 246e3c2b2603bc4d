/*
 * Provides StringProvider as a new FontListProvider, built without arguments; neither the scope
 * nor the parameters are consulted.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.StringProvider
import com.fenriro.sdk.ve.flow.capture.FontListProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionDefinition : Function2<Scope, ParametersHolder, StringProvider> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): StringProvider {
        return FontListProvider()
    }
}
