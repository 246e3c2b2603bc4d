package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.editor.timeline.pixelate.actions.EditorActionsProvider
import com.editor.android.sdk.ve.timeline.pixelate.actions.PixelateActionsProvider

internal object MaskDefinition : Function2<Scope, ParametersHolder, EditorActionsProvider> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): EditorActionsProvider {
        // The pixelate editor's actions: a fresh PixelateActionsProvider per call, built without
        // scope dependencies.
        return PixelateActionsProvider()
    }
}
