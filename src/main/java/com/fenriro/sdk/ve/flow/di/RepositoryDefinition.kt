/*
 * Koin definition that returns a new MusicEditorLauncher wherever a DialogPresenter is requested,
 * ignoring the scope and the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.DialogPresenter
import com.fenriro.sdk.ve.flow.audioduration.MusicEditorLauncher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RepositoryDefinition : Function2<Scope, ParametersHolder, DialogPresenter> {

    override fun invoke(p1: Scope, p2: ParametersHolder): DialogPresenter {
        return MusicEditorLauncher()
    }
}
