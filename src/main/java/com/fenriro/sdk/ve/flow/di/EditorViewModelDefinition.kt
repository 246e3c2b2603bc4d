/*
 * Builds a MusicEditorViewModel by resolving every constructor argument from the Koin scope, and
 * ignores the passed parameters.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.track.MusicEditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object EditorViewModelDefinition : Function2<Scope, ParametersHolder, MusicEditorViewModel> {
    /**
     * Unqualified gets resolve by each argument's declared type. The four named lookups
     * (musicTrackProvider, timelineDurationFormatter, musicTrimmerDurationFormatter,
     * editorVideoScaleType) need definitions registered under exactly those qualifiers. If any
     * definition is missing, this call throws while the view model is being built.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder) = MusicEditorViewModel(
        applicationContext = p1.get(),
        videoPlayer = p1.get(),
        maskRendererFactory = p1.get(),
        timelineEditor = p1.get(),
        screenComponent = p1.get(named("musicTrackProvider")),
        musicEditorConfig = p1.get(),
        equalizerPlayer = p1.get(),
        panelController = p1.get(),
        audioRecorder = p1.get(),
        sizeResolver = p1.get(),
        vibrator = p1.get(),
        editorStorage = p1.get(),
        durationFormatter = p1.get(named("timelineDurationFormatter")),
        trimmerDurationFormatter = p1.get(named("musicTrimmerDurationFormatter")),
        effectProvider = p1.get(),
        uriValidator = p1.get(),
        draftRepository = p1.get(),
        equalizer = p1.get(),
        effectListViewModel = p1.get(),
        alertDialogPresenter = p1.get(),
        resolutionTable = p1.get(),
        scaleMode = p1.get(named("editorVideoScaleType")),
        aspectRatioProvider = p1.get(),
        draftHolder = p1.get(),
        effectAnimationHolder = p1.get(),
        thumbCollectorCache = p1.get(),
        uriInspector = p1.get(),
    )
}
