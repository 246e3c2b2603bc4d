/*
 * Supplies the Initializable as a DefaultInitializer created with no arguments, so it depends on
 * nothing else in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.DefaultInitializer
import com.fenriro.sdk.core.Initializable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyFactoryDefinition : Function2<Scope, ParametersHolder, Initializable> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Initializable {
        return DefaultInitializer()
    }
}
