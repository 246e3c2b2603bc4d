/*
 * Wires the ObjectEffectEditorViewModel by resolving all seventeen of its constructor arguments
 * from the Koin scope on each create call. Two of them, the timeline duration formatter and the
 * player scale mode, are looked up by named qualifier, so they must be registered under exactly
 * those names. The rest are resolved by type alone. The actionsProvider argument comes from the
 * EffectActionsSource binding that EditorSessionFactory builds, and objectEditorConfig comes from
 * the one that DefaultTimelineStateFactory builds.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import android.os.Vibrator
import app.timeline.objecteditor.ObjectEffectEditorViewModel
import app.editor.objecteditor.items.EffectActionsSource
import app.editor.objecteditor.items.ObjectEditorConfig
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ObjectsRepository
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object EditorViewModelFactory {
    fun create(scope: Scope, params: a): ObjectEffectEditorViewModel {
        // If any of the seventeen bindings is absent, scope.get throws before the constructor
        // runs, so a partly wired view model is never returned.
        return ObjectEffectEditorViewModel(
            context = scope.get<Context>(),
            videoPlayer = scope.get<VideoPlayer>(),
            maskRenderFactory = scope.get<MaskRendererFactory>(),
            effectsRepository = scope.get<TimelineEditor>(),
            mediaSizeResolver = scope.get<SizeResolver>(),
            vibrator = scope.get<Vibrator>(),
            timelineDurationFormatter = scope.get<DurationFormat>(named("timelineDurationFormatter")),
            sessionHelper = scope.get<EditorStorage>(),
            mediaResolutionProvider = scope.get<ResolutionTable>(),
            playerScaleType = scope.get<ScaleMode>(named("editorVideoScaleType")),
            aspectRatioProvider = scope.get<AspectRatioProvider>(),
            editorConfig = scope.get<EditorConfig>(),
            actionsProvider = scope.get<EffectActionsSource>(),
            objectEditorConfig = scope.get<ObjectEditorConfig>(),
            stickerLoader = scope.get<ObjectsRepository>(),
            confirmationDialogProvider = scope.get<AlertDialogPresenter>(),
            thumbCollectorsCache = scope.get<ThumbCollectorCache>()
        )
    }
}
