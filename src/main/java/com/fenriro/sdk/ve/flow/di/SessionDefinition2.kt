/*
 * Koin definition that supplies StringListProvider with a new EmptyStringListProvider on each
 * invoke, using neither the scope nor any parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.ve.flow.capture.EmptyStringListProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionDefinition2 : Function2<Scope, ParametersHolder, StringListProvider> {

    override fun invoke(p1: Scope, p2: ParametersHolder): StringListProvider {
        return EmptyStringListProvider()
    }
}
