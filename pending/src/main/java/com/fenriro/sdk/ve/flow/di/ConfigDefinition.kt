package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.session.SessionPresenter
import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object ConfigDefinition : Function2<Scope, ParametersHolder, SessionPresenter> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SessionPresenter {
        // The presenter's only dependency is resolved from the scope by type.
        return SessionPresenter(scope.get())
    }
}
