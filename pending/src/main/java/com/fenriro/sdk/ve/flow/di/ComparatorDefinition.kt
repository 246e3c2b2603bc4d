package com.fenriro.sdk.ve.flow.di

import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object ComparatorDefinition : Function2<Scope, ParametersHolder, Comparator<String>> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Comparator<String> {
        // Natural String order is case-sensitive by UTF-16 code unit, so "B" sorts before "a".
        return Comparator { o1, o2 ->
            o1.compareTo(o2)
        }
    }
}
