/*
 * Constructs the PixelateEffectEditorViewModel with fifteen dependencies resolved from the scope,
 * passed as named arguments so their order does not matter.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import pixelate.editor.PixelateEffectEditorViewModel

internal object TimelineViewModelDefinition : Function2<Scope, ParametersHolder, PixelateEffectEditorViewModel> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): PixelateEffectEditorViewModel {
        // Only the duration formatter and the scale type use qualifiers,
        // "timelineDurationFormatter" and "editorVideoScaleType"; the rest resolve by parameter
        // type, and any missing binding stops the view model from being created.
        return PixelateEffectEditorViewModel(
            context = scope.get(),
            videoPlayer = scope.get(),
            maskRenderFactory = scope.get(),
            effectsRepository = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrator = scope.get(),
            timelineDurationFormatter = scope.get(qualifier("timelineDurationFormatter")),
            sessionHelper = scope.get(),
            mediaResolutionProvider = scope.get(),
            playerScaleType = scope.get(qualifier("editorVideoScaleType")),
            config = scope.get(),
            confirmationDialogProvider = scope.get(),
            actionsProvider = scope.get(),
            aspectRatioProvider = scope.get(),
            thumbCollectorsCache = scope.get()
        )
    }
}
