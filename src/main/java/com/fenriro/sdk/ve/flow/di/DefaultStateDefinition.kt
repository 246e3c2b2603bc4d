package com.fenriro.sdk.ve.flow.di

import app.editor.timeline.music.MusicEditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultStateDefinition : Function2<Scope, ParametersHolder, MusicEditorConfig> {

    /**
     * Builds MusicEditorConfig with no arguments; scope and parameters are unused.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): MusicEditorConfig {
        return MusicEditorConfig()
    }
}
