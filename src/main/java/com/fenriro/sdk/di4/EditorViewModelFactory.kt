/*
 * Builds the EditorViewModel for Koin by pulling each collaborator out of the scope and handing it
 * to the constructor. Each scope.get call throws if Koin finds no matching definition, so every
 * type requested here must be registered in the loaded modules before this factory runs. Only
 * ScaleMode is looked up by name, so it is the one dependency that an unqualified definition of
 * the same type cannot satisfy. The only value not taken straight from the scope is the Context,
 * which is derived from the resolved Application.
 */
package com.fenriro.sdk.di4

import android.app.Application
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.ui.EffectsProvider
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object EditorViewModelFactory : (Scope, ParametersHolder) -> EditorViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorViewModel {
        // dependencies are resolved in this order before the view model is built
        val context = scope.get<Application>().applicationContext
        val arEffectHandler = scope.get<EditorAREffectHandler>()
        val editorStorage = scope.get<EditorStorage>()
        val stickersRepository = scope.get<ObjectsRepository>()
        val editorConfig = scope.get<EditorConfig>()
        val editorEffects = scope.get<EditorEffects>()
        val apiKeyProvider = scope.get<ApiKeyProvider>()
        val maskRendererFactory = scope.get<MaskRendererFactory>()
        val effectsProvider = scope.get<EffectsProvider>()
        val sizeResolver = scope.get<SizeResolver>()
        val videoPlayer = scope.get<VideoPlayer>()
        val objectEffectHandler = scope.get<ObjectEffectHandler>()
        val timelineEditor = scope.get<TimelineEditor>()
        val editorStateHolder = scope.get<EditorStateHolder>()
        val draftRepository = scope.get<DraftRepository>()
        val alertDialogPresenter = scope.get<AlertDialogPresenter>()
        val idResolver = scope.get<IdResolver>()
        val resolutionTable = scope.get<ResolutionTable>()
        val saveMode = scope.get<SaveMode>()
        // The string must match the qualifier used where ScaleMode was registered exactly; an
        // unqualified ScaleMode definition will not satisfy this lookup.
        val scaleMode = scope.get<ScaleMode>(qualifier = named("editorVideoScaleType"))
        val effectsViewModel = scope.get<EffectsViewModel>()
        val aspectRatioProvider = scope.get<AspectRatioProvider>()
        val thumbCollectorCache = scope.get<ThumbCollectorCache>()
        // The named arguments are followed by positional ones, which Kotlin accepts only when each
        // named argument sits in its own constructor position. The whole list is therefore bound
        // by order: resolutionTable must stay ahead of videoPlayer, and any reordering of
        // EditorViewModel's parameters has to be mirrored here.
        return EditorViewModel(
            context = context,
            arEffectHandler = arEffectHandler,
            editorStorage = editorStorage,
            stickersRepository = stickersRepository,
            maskRendererFactory = maskRendererFactory,
            editorConfig = editorConfig,
            editorEffects = editorEffects,
            apiKeyProvider,
            effectsProvider,
            sizeResolver,
            resolutionTable,
            videoPlayer,
            objectEffectHandler,
            timelineEditor,
            editorStateHolder,
            draftRepository,
            alertDialogPresenter,
            idResolver,
            saveMode,
            scaleMode,
            effectsViewModel,
            aspectRatioProvider,
            thumbCollectorCache
        )
    }
}
