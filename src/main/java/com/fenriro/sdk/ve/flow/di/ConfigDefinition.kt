/*
 * Builds a SessionPresenter from a single dependency that Koin resolves by type; parameters are
 * ignored.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.session.SessionPresenter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfigDefinition : Function2<Scope, ParametersHolder, SessionPresenter> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SessionPresenter {
        return SessionPresenter(scope.get())
    }
}
