package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import pixelate.editor.PixelateEffectEditorViewModel

internal object TimelineViewModelDefinition : Function2<Scope, ParametersHolder, PixelateEffectEditorViewModel> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): PixelateEffectEditorViewModel {
        // durationFormatter and videoScaleMode are looked up by the qualifier names
        // timelineDurationFormatter and editorVideoScaleType. These names must match their
        // registrations exactly, or resolution fails.
        return PixelateEffectEditorViewModel(
            context = scope.get(),
            videoPlayer = scope.get(),
            maskEditorFactory = scope.get(),
            editor = scope.get(),
            sizeResolver = scope.get(),
            vibrator = scope.get(),
            durationFormatter = scope.get(qualifier("timelineDurationFormatter")),
            editorStorage = scope.get(),
            resolutionTable = scope.get(),
            videoScaleMode = scope.get(qualifier("editorVideoScaleType")),
            objectEditorConfig = scope.get(),
            alertDialogPresenter = scope.get(),
            editorSize = scope.get(),
            aspectRatioProvider = scope.get(),
            sessionStorage = scope.get()
        )
    }
}
