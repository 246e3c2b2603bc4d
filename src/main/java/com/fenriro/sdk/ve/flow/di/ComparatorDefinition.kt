/*
 * Returns a String comparator built on String.compareTo, so ordering is case-sensitive by
 * character value.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ComparatorDefinition : Function2<Scope, ParametersHolder, Comparator<String>> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Comparator<String> {
        // Example: "B" sorts before "a".
        return Comparator { o1, o2 ->
            o1.compareTo(o2)
        }
    }
}
