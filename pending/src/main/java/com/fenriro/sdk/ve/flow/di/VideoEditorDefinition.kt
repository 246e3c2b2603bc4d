package com.fenriro.sdk.ve.flow.di

import android.net.Uri
import com.fenriro.sdk.camera.viewmodel.CameraViewModel
import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The first parameter must be a Uri; it is destructured from the holder and passed through as
 * clippings, and creation throws if it is missing or of another type. EditorConfig is looked up
 * twice, once per field, and mediaDataProvider is resolved with the single parameter true from
 * TrueQualifierProvider.
 */
internal val VideoEditorDefinition: Function2<Scope, ParametersHolder, CameraViewModel> = { scope, (uri: Uri) ->
    CameraViewModel(
        arEffectHandler = scope.get(),
        cameraStorage = scope.get(),
        mediaPlayer = scope.get(),
        uriProvider = scope.get(),
        cameraConfig = scope.get(),
        cameraController = scope.get(),
        alertDialogPresenter = scope.get(),
        imageLoader = scope.get(),
        sizeResolver = scope.get(),
        clock = scope.get(),
        performanceSource = scope.get(),
        screenComponent = scope.get(named("musicTrackProvider")),
        uriValidator = scope.get(),
        fileChecker = scope.get(),
        cameraOverlay = scope.get(),
        draftHolder = scope.get(),
        recordModeSource = scope.get(),
        preferences = scope.get(),
        supportsTrimRecordedVideo = scope.get<EditorConfig>()
            .supportsTrimRecordedVideo,
        checkableThumbsHolder = scope.get(),
        videoDataValidator = scope.get(named("videoDataValidator")),
        context = scope.get(),
        cameraFacing = scope.get(),
        mediaDataProvider = scope.get(
            named("mediaDataProvider"),
            parameters = TrueQualifierProvider
        ),
        maxMediaSources = scope.get<EditorConfig>().maxMediaSources,
        pageSource = scope.get(),
        draftRepository = scope.get(),
        effectListProvider = scope.get(),
        cameraMuteMicConfig = scope.get(),
        resolutionTable = scope.get(),
        popupFactory = scope.get(named("drafts")),
        videoDurationExtractor = scope.get(named("videoDurationExtractor")),
        audioDurationExtractor = scope.get(named("audioDurationExtractor")),
        aspectRatioProvider = scope.get(),
        clippings = uri,
    )
}
