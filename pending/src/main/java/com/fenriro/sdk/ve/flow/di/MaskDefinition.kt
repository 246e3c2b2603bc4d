package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import video.editor.app.ui.main.feature.pixelate.editor.PixelateEditor
import video.editor.app.ui.main.feature.pixelate.editor.PixelateEditorImpl

internal object MaskDefinition : Function2<Scope, ParametersHolder, PixelateEditor> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): PixelateEditor {
        // The PixelateEditor is a fresh PixelateEditorImpl per call, built without scope
        // dependencies.
        return PixelateEditorImpl()
    }
}
