package com.fenriro.sdk.di4

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Vibrator
import android.renderscript.RenderScript
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.analytics.AppAnalytics
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.data.DefaultDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.MediaStoreGallery
import com.fenriro.sdk.core.data.Refreshable
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.UriProvider
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.data.ViewFactory
import com.fenriro.sdk.core.effect.Effect
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.widget.blur.BitmapBlur
import com.fenriro.sdk.core.ui.widget.blur.BlurRenderScriptProcessor
import com.fenriro.sdk.editor.model.InteractionColorProvider
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.state.AspectViewModel
import com.fenriro.sdk.registry.model.EffectInfo
import com.fenriro.sdk.veui.data.ClassNameComparator
import com.fenriro.sdk.veui.data.DefaultAspectSettingsProvider
import com.fenriro.sdk.veui.data.DraftContentProvider
import com.fenriro.sdk.veui.data.ExoAudioPlayer
import com.fenriro.sdk.veui.data.GlideImageLoader
import com.fenriro.sdk.veui.data.InterestSource
import com.fenriro.sdk.veui.data.aspect.AspectRatioRepository
import com.fenriro.sdk.veui.data.stickers.GiphyClientProvider
import com.fenriro.sdk.veui.ui.ItemsProvider
import com.fenriro.sdk.veui.ui.drafts.DefaultDraftContentProvider
import com.fenriro.sdk.veui.ui.interaction.InterestViewModel
import com.fenriro.sdk.veui.ui.trimmer.VeDataSource
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Registration and lookups must use the same qualifier string, so renaming one side alone makes
 * resolution fail at runtime.
 */
private const val EXTRA_AUDIO_DURATION_EXTRACTOR = "audioDurationExtractor"
private const val EXTRA_TIMELINE_DURATION_FORMATTER = "timelineDurationFormatter"

/**
 * Default video editor dependencies.
 */
@Suppress("UNCHECKED_CAST")
val defaultDependenciesModule = module {

    // Refreshable and UriProvider both resolve to the MediaStoreGallery definition, so they share
    // one object whenever that definition is a single.
    single<Refreshable>(override = true) {
        get<MediaStoreGallery>()
    }

    // The cast is unchecked and covered by the module-level suppression; the parameter passed by
    // VideoTrimmerViewModel is ignored here.
    single<ScreenComponent<List<Uri>, Fragment>>(named("mediaDataProvider"), override = true) {
        MediaPickerComponent() as ScreenComponent<List<Uri>, Fragment>
    }

    single<ItemsProvider> {
        InteractionColorProvider()
    }

    factory<AppAnalytics> {
        DefaultAppAnalytics()
    }

    // Factory scope: every injection creates a new RenderScript context.
    factory<BitmapBlur> {
        BlurRenderScriptProcessor(renderScript = RenderScript.create(get()))
    }

    single<AspectRatioRepository> {
        DefaultAspectSettingsProvider()
    }

    single<InterestSource> {
        DefaultInterestSource()
    }

    // taskDelayMs is looked up by name only; creating the view model fails unless a definition
    // with that qualifier exists.
    viewModel {
        InterestViewModel(
            interestSource = get(),
            taskDelayMs = get(named("taskDelayMs"))
        )
    }

    single<DurationFormatter>(named(EXTRA_TIMELINE_DURATION_FORMATTER)) {
        DefaultDurationFormatter()
    }
    // Koin keys on type plus qualifier, so this UriValidator and the trackDuration it requests
    // share a name without resolving to each other.
    single<UriValidator>(named(EXTRA_AUDIO_DURATION_EXTRACTOR)) {
        TrackDataValidator(
            trackDuration = get(
                qualifier = named(EXTRA_AUDIO_DURATION_EXTRACTOR)
            )
        )
    }
    factory<Comparator<EffectInfo<Effect>>> {
        ClassNameComparator()
    }
    // Single-video mode defaults to off; VideoTrimmerViewModel reads this flag through the same
    // qualifier.
    single(named("videoEditorSingleVideoMode")) { false }

    single<DraftContentProvider> {
        DefaultDraftContentProvider(get(), get())
    }

    /**
     * Default editor view model
     */
    viewModel {
        VideoTrimmerViewModel(
            context = get(),
            sourceFactory = get(),
            editorStorage = get(),
            draftRepository = get(),
            editorConfig = get(),
            sizeResolver = get(),
            resolutionTable = get(),
            mediaDataProvider = get(named("mediaDataProvider")) { parametersOf(false) },
            fileChecker = get(named("videoDataValidator")),
            alertDialogPresenter = get(),
            aspectRatioRepository = get(),
            performanceSource = get(),
            systemVibrator = get(),
            timelineDurationFormatter = get(named(EXTRA_TIMELINE_DURATION_FORMATTER)),
            aspectViewModel = get(),
            videoPlayer = get(),
            musicItemIndex = get(),
            mediaPlayer = get(),
            audioDurationExtractor = get(
                qualifier = named(EXTRA_AUDIO_DURATION_EXTRACTOR)
            ),
            videoDurationExtractor = get(
                qualifier = named("videoDurationExtractor")
            ),
            isSingleVideoEditMode = get(named("videoEditorSingleVideoMode")),
            localCacheDataSourceProvider = get()
        )
    }

    /**
     * Vibrator
     */
    single<Vibrator> {
        (androidContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    }

    // Factory scope: each consumer gets its own player, so playback state is never shared.
    factory<MediaPlayer> {
        ExoAudioPlayer(context = get())
    }

    single<UriProvider> {
        get<MediaStoreGallery>()
    }

    factory<ViewFactory>(override = true) {
        VeDataSource()
    }

    single<GiphyClientProvider> {
        GiphyClientProvider(
            networkAvailabilityInterceptor = get(named("networkAvailabilityInterceptor")),
            apiKeyProvider = get()
        )
    }

    // Single scope: the aspect state outlives any one screen and is shared by all its consumers.
    single<AspectViewModel> {
        AspectViewModel(
            cacheDirectoryProvider = get(),
            aspectRatioRepository = get()
        )
    }

    single<ThumbCollectorCache> {
        // The application context keeps this long-lived cache from holding an Activity.
        val context = get<Application>().applicationContext
        ThumbCollectorCache(
            context = context
        )
    }

    // Callers must pass one parameter, a Fragment, View or Context; any other value throws.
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

}
