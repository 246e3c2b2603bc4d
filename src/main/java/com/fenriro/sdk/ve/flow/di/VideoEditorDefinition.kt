package com.fenriro.sdk.ve.flow.di

import android.net.Uri
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.camera.viewmodel.CameraViewModel
import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The first parameter must be a Uri; it is destructured from the holder and passed through as
 * predefinedPictureInPictureVideo, and creation throws if it is missing or of another type. EditorConfig is looked up
 * twice, once per field, and mediaDataProvider is resolved with the single parameter true from
 * TrueQualifierProvider.
 */
internal val VideoEditorDefinition: Function2<Scope, ParametersHolder, CameraViewModel> = { scope, (uri: Uri) ->
    CameraViewModel(
        arEffectHandler = scope.get(),
        cameraSessionHelper = scope.get(),
        audioPlayer = scope.get(),
        lastMediaResourceProvider = scope.get(),
        cameraConfig = scope.get(),
        cameraHelper = scope.get(),
        confirmationDialogProvider = scope.get(),
        imageToVideoMaker = scope.get(),
        mediaSizeResolver = scope.get(),
        slideshowVideoDurationProvider = scope.get(),
        hardwareClassProvider = scope.get(),
        musicTrackProvider = scope.get(named("musicTrackProvider")),
        trackDataValidator = scope.get(),
        videoValidator = scope.get(named("videoDataValidator")),
        timerActionProvider = scope.get(),
        audioTrackHolder = scope.get(),
        timerStateProvider = scope.get(),
        cameraPreference = scope.get(),
        captureEnabled = scope.get<EditorConfig>()
            .supportsTrimRecordedVideo,
        checkableThumbsHolder = scope.get(),
        context = scope.get(),
        cameraFacingManager = scope.get(),
        mediaContentProvider = scope.get(
            named("mediaDataProvider"),
            parameters = TrueQualifierProvider
        ),
        mediaLimit = scope.get<EditorConfig>().maxMediaSources,
        simpleMediaDataProvider = scope.get(),
        draftManager = scope.get(),
        pipLayoutProvider = scope.get(),
        muteMicConfig = scope.get(),
        mediaResolutionProvider = scope.get(),
        draftsPopUpManager = scope.get(named("drafts")),
        videoDurationExtractor = scope.get(named("videoDurationExtractor")),
        audioDurationExtractor = scope.get(named("audioDurationExtractor")),
        aspectRatioProvider = scope.get(),
        predefinedPictureInPictureVideo = uri,
        musicPlaybackParams = scope.get(),
        effectResourcesLoader = scope.get(),
        backgroundSeparationManager = scope.get(),
        sessionStorage = scope.get(),
        maxBackgroundVideoDuration = scope.get<CameraConfig>().maxRecordedTotalVideoDurationMs,
    )
}
