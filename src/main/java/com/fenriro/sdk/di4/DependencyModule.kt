/*
 * Declares the Koin definitions that wire the video editor: each single builds one shared instance
 * on first request, each factory builds a new one per request, and each viewModel is created per
 * owner through Koin's view model support. Definitions resolve their dependencies by type with
 * get(), or by a string qualifier when several bindings share a type, so a qualifier string must
 * match exactly between the binding and every lookup. Lookups run at resolution time, which lets a
 * binding refer to one declared further down, such as Refreshable and UriProvider both returning
 * the MediaStoreGallery single. Several bindings take prebuilt definition values declared outside
 * this class, while the nested classes at the end supply inert implementations that drop events or
 * answer with empty or null results.
 */
package com.fenriro.sdk.di4

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.renderscript.RenderScript
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.analytics.AppAnalytics
import com.fenriro.sdk.core.analytics.Marker
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.MediaStoreGallery
import com.fenriro.sdk.core.data.PanelController
import com.fenriro.sdk.core.data.Refreshable
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.core.data.StorageProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.UriProvider
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.data.Validatable
import com.fenriro.sdk.core.data.ViewFactory
import com.fenriro.sdk.core.effect.EffectInfo2 as Effect
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.ui.widget.blur.BitmapBlur
import com.fenriro.sdk.core.ui.widget.blur.BlurRenderScriptProcessor
import com.fenriro.sdk.decode.Equalizer
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.ExtensionMode
import com.fenriro.sdk.editor.model.FileProcessor
import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.editor.model.InteractionColorProvider
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.state.AspectViewModel
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.effect.registry.EffectInfo2
import com.fenriro.sdk.gallery.GalleryNavigator
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.veui.data.AudioRecorder
import com.fenriro.sdk.veui.data.ClassNameComparator
import com.fenriro.sdk.veui.data.DefaultAspectSettingsProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ExoAudioPlayer
import com.fenriro.sdk.veui.data.GlideImageLoader
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.data.SessionEffectsProvider
import com.fenriro.sdk.veui.data.UiScreenFactory
import com.fenriro.sdk.veui.data.aspect.AspectRatioRepository
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.data.stickers.GiphyClientProvider
import com.fenriro.sdk.veui.ui.EffectsProvider
import com.fenriro.sdk.veui.ui.IndexSelector
import com.fenriro.sdk.veui.ui.ItemsProvider
import com.fenriro.sdk.veui.ui.interaction.InterestState
import com.fenriro.sdk.veui.ui.interaction.InterestViewModel
import com.fenriro.sdk.veui.ui.trimmer.VeDataSource
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import com.fenriro.sdk.veui.ui.voicerecording.AndroidMediaVoiceRecorder
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import java.lang.ref.WeakReference

/**
 * Used as a Koin qualifier name: it names the UriValidator single below and is also the qualifier
 * under which the audio duration extractor is fetched, Koin keeping the two apart by their types.
 */
private const val EXTRA_AUDIO_DURATION_EXTRACTOR = "audioDurationExtractor"
/**
 * Qualifier for the timeline's DurationFormatter single; VideoTrimmerViewModel looks it up by this
 * same name, apart from the 'galleryDurationFormatter' instance further down.
 */
private const val EXTRA_TIMELINE_DURATION_FORMATTER = "timelineDurationFormatter"

/**
 * Default video editor dependencies.
 */
@Suppress("UNCHECKED_CAST")
class DependencyModule {
    /**
     * Built once per DependencyModule instance; the module block only records definitions, and
     * nothing in it is created until something resolves it from a Koin context that has loaded
     * this module.
     */
    val module = module {

        // Refreshable is not a separate object: it hands back the same MediaStoreGallery single
        // that UriProvider returns, so a refresh through this type acts on that shared gallery.
        single<Refreshable> {
            get<MediaStoreGallery>()
        }

        single<ScreenComponent<List<Uri>, Fragment>>(named("mediaDataProvider")) {
            // The cast to the generic ScreenComponent type cannot be checked at runtime because of
            // erasure, which is what the class-level UNCHECKED_CAST suppression covers.
            GalleryNavigator(true) as ScreenComponent<List<Uri>, Fragment>
        }

        single<ItemsProvider> {
            InteractionColorProvider()
        }

        // Although this is a factory, every call returns the same AppAnalytics value, since
        // AppAnalytics is used as an expression and so names an object rather than a class to
        // instantiate.
        factory<AppAnalytics> {
            AppAnalytics
        }

        factory<BitmapBlur> {
            // Each request creates a new RenderScript context from the resolved Context, so every
            // BitmapBlur gets its own context instead of sharing one.
            BlurRenderScriptProcessor(renderScript = RenderScript.create(get()))
        }

        single<AspectRatioRepository> {
            DefaultAspectSettingsProvider()
        }

        // Served by the nested EmptySearchProvider, so any query produces a Success state with no
        // items.
        single<UiScreenFactory> {
            EmptySearchProvider()
        }

        viewModel {
            // interestLoader is resolved by type, while delayMillis comes from the 'taskDelayMs'
            // Long declared below as 800L.
            InterestViewModel(
                interestLoader = get(),
                delayMillis = get(named("taskDelayMs"))
            )
        }

        single<DurationFormatter>(named(EXTRA_TIMELINE_DURATION_FORMATTER)) {
            DurationFormatter()
        }
        single<UriValidator>(named(EXTRA_AUDIO_DURATION_EXTRACTOR)) {
            // This qualified validator is a separate instance from the unqualified
            // TrackDataValidator single declared later; a UriValidator lookup with this qualifier
            // gets this one, an unqualified lookup gets the later one through its bind.
            TrackDataValidator(
                audioDurationExtractor = get(
                    qualifier = named(EXTRA_AUDIO_DURATION_EXTRACTOR)
                )
            )
        }
        // A factory, so each comparator request gets a fresh ClassNameComparator.
        factory<Comparator<EffectInfo2<Effect>>> {
            ClassNameComparator()
        }
        // Koin infers Boolean from the lambda; VideoTrimmerViewModel reads this value as
        // recordingAllowed, so it receives false.
        single(named("videoEditorSingleVideoMode")) { false }

        // The content of the last draft (its trimmer and editor sessions) comes from the editor's
        // storage.
        single<PanelController> {
            get<EditorStorage>()
        }

        /**
         * Default editor view model
         */
        viewModel {
            // Most arguments are resolved by type, so a binding for each of those parameter types
            // has to be loaded; only mediaContentProvider, videoValidator,
            // timelineDurationFormatter, the two duration extractors and recordingAllowed use
            // string qualifiers.
            VideoTrimmerViewModel(
                context = get(),
                videoDecoderFactory = get(),
                editorSessionHelper = get(),
                draftManager = get(),
                editorConfig = get(),
                mediaSizeResolver = get(),
                mediaResolutionProvider = get(),
                mediaContentProvider = get(named("mediaDataProvider")) { parametersOf(false) },
                videoValidator = get(named("videoDataValidator")),
                confirmationDialogProvider = get(),
                aspectsProvider = get(),
                hardwareClassProvider = get(),
                vibrator = get(),
                timelineDurationFormatter = get(named(EXTRA_TIMELINE_DURATION_FORMATTER)),
                sessionProvider = get(),
                videoPlayer = get(),
                durationHelper = get(),
                audioPlayer = get(),
                audioDurationExtractor = get(
                    qualifier = named(EXTRA_AUDIO_DURATION_EXTRACTOR)
                ),
                videoDurationExtractor = get(
                    qualifier = named("videoDurationExtractor")
                ),
                recordingAllowed = get(named("videoEditorSingleVideoMode")),
                thumbCollectorsCache = get()
            )
        }

        /**
         * Vibrator
         */
        single<Vibrator> {
            (androidContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        }

        // A new ExoAudioPlayer per request, so two callers never share one player.
        factory<MediaPlayer> {
            ExoAudioPlayer(context = get())
        }

        single<UriProvider> {
            get<MediaStoreGallery>()
        }

        factory<ViewFactory> {
            VeDataSource()
        }

        single<GiphyClientProvider> {
            // The interceptor is fetched by its 'networkAvailabilityInterceptor' qualifier and the
            // key provider by type.
            GiphyClientProvider(
                networkAvailabilityInterceptor = get(named("networkAvailabilityInterceptor")),
                stickerKeyProvider = get()
            )
        }

        // Declared as a single rather than through viewModel, so one AspectViewModel is shared by
        // all callers for the life of the Koin context instead of following a screen's lifecycle.
        single<AspectViewModel> {
            AspectViewModel(
                sessionParamsProvider = get(),
                aspectsProvider = get()
            )
        }

        single<ThumbCollectorCache> {
            // The application context is taken so this long-lived single does not hold on to an
            // Activity.
            val context = get<Application>().applicationContext
            ThumbCollectorCache(
                context = context
            )
        }

        // Callers pass one parameter, e.g. get<ImageLoader> { parametersOf(fragment) }; the first
        // matching type picks the branch, so a Fragment uses the fragment constructor, any View
        // the view one and an Activity, being a Context, the context one, while any other value
        // throws IllegalArgumentException; each call builds a new GlideImageLoader.
        factory<ImageLoader> { (input: Any) ->
            when (input) {
                is Fragment -> {
                    GlideImageLoader(
                        fragment = input
                    )
                }

                is View -> {
                    GlideImageLoader(
                        view = input
                    )
                }

                is Context -> {
                    GlideImageLoader(
                        context = input
                    )
                }

                else -> throw IllegalArgumentException("Illegal source for GlideImageLoader")
            }
        }

        // Joined from the second copy of this module: bindings that the lines above lack. Each
        // interface gets the definition that builds it.
        single(named("taskDelayMs")) { 800L }

        // 10_000L is 10 s.
        single(named("slideShowSourceVideoDurationMs")) { 10_000L }

        // The instance comes from the StickerSourceSingleton definition value declared outside
        // this class; passing definition = hands Koin that prebuilt lambda in place of an inline
        // block.
        single<EditorStateHolder>(definition = StickerSourceSingleton)

        factory<CacheDirectoryProvider>(definition = LicenseDataDefinition)

        single<ObjectEffectHandler>(definition = FactoryDefaultDefinition)

        // SessionEffectsProvider gets its only constructor argument by type.
        single<SessionStorage> { SessionEffectsProvider(get()) }

        // The camera asks for the validator by its class, the music editor by its interface.
        single {
            // The bind below adds UriValidator as a second type for this same instance, so no
            // further object is built for it.
            TrackDataValidator(
                audioDurationExtractor = get(
                    qualifier = named(EXTRA_AUDIO_DURATION_EXTRACTOR)
                )
            )
        } bind UriValidator::class

        // Same VeDataSource class as the unqualified ViewFactory above, but requested under
        // 'thumbAnimationView'; both are factories, so neither shares instances.
        factory<ViewFactory>(named("thumbAnimationView")) { VeDataSource() }

        single<AlertDialogPresenter>(definition = ContextResourceDefinition)

        single(named("minVideoSourceDuration")) { 3_000L }

        // Koin keys bindings by class, and the erased type arguments cannot tell these
        // ScreenComponent bindings apart, so only their qualifiers do; a lookup must name the
        // right qualifier.
        single<ScreenComponent<TrackData, Fragment>>(named("musicTrackProvider"), definition = FragmentFactoryDefinition)

        single<ScreenComponent<Draft?, FragmentActivity>>(named("draftsContentProvider"), definition = ActivityFactoryDefinition)

        single<EditorConfig>(definition = DefaultProjectSettingsDefinition)

        // The host's module replaces this with its own mode.
        single<ExtensionMode>(definition = NoneModeDefinition)

        // Each request gets a new NoOpEventListener, which discards every Marker it is given.
        factory<AppAnalytics.AnalyticsReporter> { NoOpEventListener() }

        single<IndexSelector>(definition = EditorStateSingleton)

        single<EffectsProvider>(definition = EditorRepositorySingleton)

        single<EditorEffects>(definition = EffectsListDefinition)

        single<IdResolver>(definition = DefaultStateDefinition)

        // This is the single that Refreshable and UriProvider redirect to.
        single<MediaStoreGallery>(definition = MinDurationDefinition)

        single<PageSource>(definition = MinDurationLookupDefinition)

        single<Validatable>(definition = DefaultMediaStoreDefinition)

        // A second DurationFormatter, separate from the timeline one, so the gallery and the
        // timeline never share an instance.
        single<DurationFormatter>(named("galleryDurationFormatter")) { DurationFormatter() }

        factory<Equalizer>(definition = EffectFactoryDefinition)

        factory<SaveMode>(definition = SaveDialogModeDefinition)

        // Qualified, so a ScaleMode lookup for the editor video must name 'editorVideoScaleType'.
        factory<ScaleMode>(named("editorVideoScaleType"), definition = EditorScaleTypeFactory)

        viewModel(definition = EditorViewModelFactory)

        single<EditorStorage>(definition = EditorDataDefinition)

        single<StorageProvider>(definition = StorageProviderDefinition)

        viewModel(definition = TaskDelayViewModelFactory)

        single<ApiKeyProvider>(definition = StickersDefinition)

        single<ObjectsRepository>(definition = StickerDataSourceSingleton)

        single<EffectsViewModel>(definition = DefaultPresenterDefinition)

        single<FileProcessor>(definition = SessionRepositoryDefinition)

        // The two get() calls are resolved from the types of AndroidMediaVoiceRecorder's first and
        // second parameters.
        factory<AudioRecorder> { AndroidMediaVoiceRecorder(get(), get()) }

        single<TimelineEditor>(definition = EffectStoreSingleton)

        viewModel(definition = EditorViewModelDefinition)
    }

    companion object

    /**
     * Reporter that drops every event; it backs the AnalyticsReporter factory above.
     */
    private class NoOpEventListener : AppAnalytics.AnalyticsReporter {
        override fun onEvent(event: Marker) {
            // no-op
        }
    }

    /**
     * Music-track component that yields nothing: createResult returns null and handleResult never
     * calls the handler, so a caller waiting on it receives no track.
     */
    internal class NullPageComponent : ScreenComponent<TrackData, Fragment> {
        override fun createResult(context: Context, launch: Bundle): ScreenComponent.ComponentResult<TrackData>? {
            return null
        }

        override fun handleResult(
            view: WeakReference<Fragment>,
            intent: Intent,
            handler: (TrackData) -> Unit
        ) {
            // no-op
        }
    }

    /**
     * Gallery component that yields an empty selection: createResult wraps an empty list in
     * Content, and handleResult calls the handler at once with an empty list.
     */
    private class EmptyUriListComponent : ScreenComponent<List<Uri>, Fragment> {
        override fun createResult(context: Context, launch: Bundle): ScreenComponent.ComponentResult<List<Uri>> {
            return ScreenComponent.ComponentResult.Content(emptyList())
        }

        override fun handleResult(
            view: WeakReference<Fragment>,
            intent: Intent,
            handler: (List<Uri>) -> Unit
        ) {
            handler.invoke(emptyList())
        }
    }

    /**
     * Draft component that reports no draft: createResult returns Content(null) and handleResult
     * passes null to the handler at once, which is why its type argument is the nullable Draft?.
     */
    internal class NullItemComponent : ScreenComponent<Draft?, FragmentActivity> {
        override fun createResult(context: Context, launch: Bundle): ScreenComponent.ComponentResult<Draft?> {
            return ScreenComponent.ComponentResult.Content(null)
        }

        override fun handleResult(
            view: WeakReference<FragmentActivity>,
            intent: Intent,
            handler: (Draft?) -> Unit
        ) {
            handler.invoke(null)
        }
    }

    private class EmptySearchProvider : UiScreenFactory {
        /**
         * The query is not read; every call returns a new Success holding an empty list.
         */
        override fun createScreen(query: String): InterestState {
            return InterestState.Success(emptyList())
        }
    }
}
