package com.fenriro.sdk.ve.flow.di

import app.editor.objecteditor.items.ObjectEditorConfig
import app.editor.timeline.music.MusicEditorConfig
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.ar.handler.CameraPreferences
import com.fenriro.sdk.ar.handler.Ticker
import com.fenriro.sdk.camera.domain.CameraMuteMicConfig
import com.fenriro.sdk.core.Initializable
import com.fenriro.sdk.core.ParamListener
import com.fenriro.sdk.core.ui.PopupFactory
import com.fenriro.sdk.core.data.ResourcesConfig
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.effects.remote.VoidResult
import com.fenriro.sdk.ve.flow.mediaobserver.FlowCallback
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The video creation flow's Koin module: it registers the definitions of this package.
 */
internal class EditorModule {

    val module = module {
        single<ResourcesConfig>(definition = AssetCacheDefinition)
        single<FlowCallback>(definition = AudioEditorDefinition)
        factory<Comparator<String>>(definition = ComparatorDefinition)
        single<CameraPreferences>(definition = ContextHolderDefinition)
        factory<Ticker>(definition = ControllerDefinition)
        single<MusicEditorConfig>(definition = DefaultStateDefinition)
        single<ObjectEditorConfig> { DefaultTimelineStateFactory.create(this, it) }
        single<Initializable>(definition = EmptyFactoryDefinition)
        single<CameraMuteMicConfig>(definition = EmptyStateDefinition)
        factory<VoidResult>(definition = FailingTaskDefinition)
        factory<ParamListener> { LicenseAwareTokenFactory.create(this, it) }
        factory<PopupFactory>(named("drafts")) { DefaultRepositoryFactory.create(this, it) }
        single<CameraConfig>(definition = DefaultSettingsDefinition)
        single<StringListProvider>(named("fxEffectsOrderProvider"), definition = EditorDefinition)
        single<StringListProvider>(named("colorFilterOrderProvider"), definition = ResourceDefinition)
        single<StringListProvider>(named("maskOrderProvider"), definition = SessionDefinition2)
    }
}
