/*
 * Declares the video creation flow's Koin bindings in one module: single entries give one shared
 * instance per Koin container, factory entries run their definition again on each resolution, and
 * viewModel entries tie an instance to the requesting ViewModelStore owner. Some types are bound
 * several times and told apart only by named qualifiers, such as four DurationFormat and three
 * StringListProvider bindings, so a consumer must ask with the exact name. Instances are made
 * lazily on first resolution, except the one marked createdAtStart. EditorConfigDuration adapts
 * EditorConfig to Clock.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.objecteditor.items.EffectActionsSource
import app.editor.timeline.music.EffectListViewModel
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.ar.handler.CameraController
import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ar.handler.CameraOverlay
import com.fenriro.sdk.ar.handler.CameraStateListener
import com.fenriro.sdk.ar.handler.CameraStorage
import com.fenriro.sdk.ar.handler.CheckableThumbsHolder
import com.fenriro.sdk.ar.handler.EffectListProvider
import com.fenriro.sdk.ar.handler.TimerSource
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.EventListener
import com.fenriro.sdk.core.data.StringProvider
import com.fenriro.sdk.core.media.EffectFilter
import com.fenriro.sdk.core.media.FileCacheManager
import com.fenriro.sdk.core.media.UriInspector
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.ve.flow.VideoActionHandler
import com.fenriro.sdk.ve.flow.draft.DurationFormatter
import com.fenriro.sdk.ve.flow.draft.SessionManager
import app.editor.objecteditor.items.ObjectEditorConfig
import app.editor.timeline.music.MusicEditorConfig
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.ar.handler.CameraPreferences
import com.fenriro.sdk.ar.handler.Ticker
import com.fenriro.sdk.ar.handler.TimerControl
import com.fenriro.sdk.camera.domain.CameraMuteMicConfig
import com.fenriro.sdk.core.Initializable
import com.fenriro.sdk.core.ParamListener
import com.fenriro.sdk.core.media.ViewAnimator
import com.fenriro.sdk.core.pip.RecorderFactory
import com.fenriro.sdk.core.ui.PopupFactory
import com.fenriro.sdk.core.data.DraftFiles
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.MediaLoader
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.ResourcesConfig
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.effects.remote.VoidResult
import com.fenriro.sdk.export.ExportEventListener
import com.fenriro.sdk.session.SessionPresenter
import com.fenriro.sdk.ve.flow.mediaobserver.FlowCallback
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ExoAudioPlayer
import com.fenriro.sdk.ar.handler.Clock
import app.editor.timeline.music.EffectAnimationHolder
import app.editor.track.EqualizerPlayer
import app.editor.timeline.music.TimelineItemProvider
import com.fenriro.sdk.ar.handler.CameraAREffectHandler
import com.fenriro.sdk.ar.handler.CameraFacingProvider
import com.fenriro.sdk.core.data.DurationFormatter as CoreDurationFormatter
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.DialogPresenter
import com.fenriro.sdk.export.ResultSource
import org.koin.androidx.viewmodel.dsl.viewModel
import app.editor.timeline.pixelate.actions.EditorActionsProvider
import com.fenriro.sdk.core.media.ImageLoader2
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.camera.effects.BackgroundSeparationManager
import com.fenriro.sdk.camera.effects.EffectResourcesLoader
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The video creation flow's Koin module: it registers the definitions of this package.
 */
internal class EditorModule {

    /**
     * The module block runs once when this property is initialized and only records definitions;
     * nothing below is built until something resolves its type, or Koin starts for the
     * createdAtStart entry.
     */
    val module = module {
        // A definition object passed as definition receives the resolving Scope and the
        // ParametersHolder, just like the lambda form used in other entries.
        single<ResourcesConfig>(definition = AssetCacheDefinition)
        single<FlowCallback>(definition = AudioEditorDefinition)
        factory<Comparator<String>>(definition = ComparatorDefinition)
        single<CameraPreferences>(definition = ContextHolderDefinition)
        factory<Ticker>(definition = ControllerDefinition)
        single<MusicEditorConfig>(definition = DefaultStateDefinition)
        // create(this, it) hands the resolving Scope and the parameters given to get() on to the
        // factory object.
        single<ObjectEditorConfig> { DefaultTimelineStateFactory.create(this, it) }
        single<Initializable>(definition = EmptyFactoryDefinition)
        single<CameraMuteMicConfig>(definition = EmptyStateDefinition)
        factory<VoidResult>(definition = FailingTaskDefinition)
        factory<ParamListener> { LicenseAwareTokenFactory.create(this, it) }
        // Bound only under named("drafts"): an unqualified get<PopupFactory>() does not match this
        // entry.
        factory<PopupFactory>(named("drafts")) { DefaultRepositoryFactory.create(this, it) }
        single<CameraConfig>(definition = DefaultSettingsDefinition)
        single<SessionPresenter>(definition = ConfigDefinition)
        factory<ViewAnimator> { CoreDefaultFactory.create(this, it) }
        single<ExportEventListener>(definition = ExportDefinition)
        // The draft holder and the draft repository are singletons, so every consumer in the
        // container receives the same two instances.
        single<DraftHolder> { FileStorageFactory.create(this, it) }
        single<DraftRepository> { EditorFlowDataFactory.create(this, it) }
        // Each consumer gets its own player, so playback state is never shared.
        factory<MediaPlayer> { ExoAudioPlayer(context = get()) }
        factory<TimerControl>(definition = ProcessorDefinition)
        factory<RecorderFactory>(definition = ServiceDefinition)
        single<DraftFiles>(definition = UserRepositoryDefinition)
        // Three StringListProvider singletons differ only by qualifier; a consumer that names the
        // wrong qualifier silently gets another provider's list.
        single<StringListProvider>(named("fxEffectsOrderProvider"), definition = EditorDefinition)
        single<StringListProvider>(named("colorFilterOrderProvider"), definition = ResourceDefinition)
        single<StringListProvider>(named("maskOrderProvider"), definition = SessionDefinition2)
        // The camera-side bindings from here to CameraController are factories: each resolution
        // runs its definition again instead of reusing a stored instance.
        factory<TimerSource>(definition = SessionStoreDefinition)
        factory<CameraModeSource>(definition = FormatterDefinition)
        factory<CameraStateListener>(definition = FlowDefinition)
        factory<CameraOverlay>(definition = WrappedTrackDefinition)
        factory<CameraController>(definition = PresenterDefinition)
        // A single CameraApi serves the whole container; its factory runs on first resolution
        // only.
        single<CameraApi> { CameraFactory.create(this, it) }
        factory<VideoActionHandler>(definition = FlowStateDefinition)
        factory<EffectListViewModel>(definition = BackgroundEffectDefinition)
        // One of two EffectViewAdapter bindings; the other is qualified
        // musicEffectTimelineViewProvider, and neither matches an unqualified request.
        factory<EffectViewAdapter>(named("objectEffectTimelineViewProvider")) { DefaultMaskFactory.create(this, it) }
        factory<EffectActionsSource> { EditorSessionFactory.create(this, it) }
        // This is the draft package's DurationFormatter; the core type of the same simple name is
        // bound further down through its import alias.
        single<DurationFormatter> { DefaultFlowFactory.create(this, it) }
        // One FileCacheManager per container, shared by every consumer that asks for it.
        single<FileCacheManager>(definition = EditorSessionDefinition)
        factory<UriInspector>(definition = AudioDurationDefinition)
        factory<CheckableThumbsHolder>(definition = GalleryLoaderDefinition)
        factory<EffectListProvider>(definition = PipLayoutProviderDefinition)
        factory<EventListener>(definition = SettingsDefinition)
        single<CameraStorage>(definition = ProcessingSessionDefinition)
        factory<EffectViewAdapter>(named("musicEffectTimelineViewProvider"), definition = ModelDefinition)
        // Made at start: it waits for the license and then sets up the analytics that it allows.
        single(createdAtStart = true, definition = LicenseCheckDefinition)
        factory<StringProvider>(named("fxEffectsProvider"), definition = SessionDefinition)
        // Four DurationFormat singletons, one per qualifier; each qualifier resolves to its own
        // instance.
        single<DurationFormat>(named("timelineDurationFormatter"), definition = HolderDefinition)
        single<DurationFormat>(named("handsFreeTimerDurationFormatter"), definition = ProviderDefinition)
        single<DurationFormat>(named("handsFreeTimelineDurationFormatter"), definition = StoreFactoryDefinition)
        single<DurationFormat>(named("musicTrimmerDurationFormatter"), definition = ListStoreDefinition)
        // CoreDurationFormatter is com.fenriro.sdk.core.data.DurationFormatter, renamed on import
        // so it does not clash with the draft type above; this binding is a factory.
        factory<CoreDurationFormatter>(definition = StateStoreDefinition)
        factory<EqualizerPlayer> { AudioDurationExtractorFactory.create(this, it) }
        factory<EditorAREffectHandler> { ColorFilterProviderFactory.create(this, it) }
        factory<EffectFilter> { EffectsFactory.create(this, it) }
        // One handler holds the camera's effect list and selection for all that use it: the camera
        // view model and its background separation.
        single<CameraAREffectHandler>(definition = EffectsPipelineDefinition)
        // Each resolution builds a manager with its own scope: SupervisorJob keeps one failed
        // child coroutine from cancelling its siblings, and the work runs on the dispatcher bound
        // as ioDispatcher.
        factory {
            BackgroundSeparationManager(
                get(),
                CoroutineScope(SupervisorJob() + get<CoroutineDispatcher>(named("ioDispatcher")))
            )
        }
        // The engine gives no recognizer handle, so an effect's recognizer features load nowhere.
        factory { EffectResourcesLoader { null } }
        // Resolution fails unless the container holds a Long qualified
        // slideShowSourceVideoDurationMs; that value is read each time a maker is built.
        factory { ImageToVideoMaker(get<Long>(named("slideShowSourceVideoDurationMs"))) }
        // Default-constructed, a new instance per resolution.
        factory { MusicPlaybackParams() }
        // As a factory, its definition runs again on every get, and so does it for the voice
        // record timer binding below that resolves this type.
        factory<EffectAnimationHolder>(definition = EmptyStateDefinition2)
        // The voice recording button's timer: the same holder, which runs no animation of its own.
        factory<MediaLoader>(named("voiceRecordTimerAnimationProvider")) { get<EffectAnimationHolder>() }
        factory<CameraFacingProvider>(definition = PipelineDefinition)
        factory<TimelineItemProvider>(definition = ProviderDefinition2)
        factory<Clock>(definition = WrapperDefinition)
        // The viewModel entries with a definition object register under the type that definition
        // returns; Koin scopes each to the requesting ViewModelStoreOwner.
        viewModel(definition = EditorViewModelDefinition)
        viewModel(definition = TimelineViewModelDefinition)
        viewModel(definition = VideoEditorDefinition)
        factory<DialogPresenter>(definition = RepositoryDefinition)
        factory<ImageLoader2>(definition = ProcessorDefinition2)
        factory<ObjectEffectHandler> { DefaultStickerFactory.create(this, it) }
        viewModel { EditorViewModelFactory.create(this, it) }
        factory<EditorActionsProvider>(definition = MaskDefinition)
        // After the editor's defaults: single-video mode follows the camera's settings.
        single(named("videoEditorSingleVideoMode"), definition = BooleanDefinition)
        // After the export module: the flow's export bundle replaces its default result source.
        single<ResultSource>(definition = TimelineDefinition)
        viewModel(definition = ViewModelDefinition)
        // A single SessionManager lives for the container's whole life.
        single<SessionManager>(definition = TimelineProcessorDefinition)
    }

    /** The length of a slide show's source video, from the editor's settings. */
    class EditorConfigDuration(private val editorConfig: EditorConfig) : Clock {
        /**
         * Reads the setting on every call instead of caching it, so the elapsed time reported is
         * the configured slide show source length at that moment.
         */
        override fun getElapsedTime(): Long = editorConfig.slideShowSourceVideoDurationMs
    }
}
