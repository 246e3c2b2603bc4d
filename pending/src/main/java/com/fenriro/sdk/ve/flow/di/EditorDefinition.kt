package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.ve.flow.capture.EmptyStringListProvider
import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object EditorDefinition : Function2<Scope, ParametersHolder, StringListProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): StringListProvider {
        // EmptyStringListProvider takes no dependencies, so neither scope nor parameters are
        // consulted.
        return EmptyStringListProvider()
    }
}
