package com.fenriro.sdk.di4

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.decode.Equalizer
import com.fenriro.sdk.core.analytics.AppAnalytics
import com.fenriro.sdk.core.analytics.Marker
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.data.ContentRefresher
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.MediaStoreGallery
import com.fenriro.sdk.core.data.MediaValidator
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriProvider
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.data.ViewFactory
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.ImageSaver
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.core.ui.widget.blur.BitmapBlur
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.EditorSession
import com.fenriro.sdk.editor.model.FileProcessor
import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.state.AspectState
import com.fenriro.sdk.editor.state.EffectsState
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.veui.data.AudioRecorder
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.data.UiScreenFactory
import com.fenriro.sdk.veui.data.aspect.AspectRatioRepository
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.data.stickers.GiphyClientProvider
import com.fenriro.sdk.veui.ui.EffectsProvider
import com.fenriro.sdk.veui.ui.IndexSelector
import com.fenriro.sdk.veui.ui.ItemsProvider
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.interaction.InterestState
import com.fenriro.sdk.veui.ui.interaction.InterestViewModel
import com.fenriro.sdk.veui.ui.sticker.StickersViewModel
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.lang.ref.WeakReference
import java.util.Comparator

class DependencyModule {
    val module = module {

        factory<ImageLoader>(override = true) { ImageLoader(androidContext()) }

        // Durations are registered as Long literals, so consumers must resolve them as Long under
        // the same name; an unqualified or Int lookup does not match. 800L is 0.8 s.
        single(named("taskDelayMs")) { 800L }

        // 10_000L is 10 s; override = true lets this replace an earlier definition with the same
        // qualifier instead of failing at module load.
        single(named("slideShowSourceVideoDurationMs"), override = true) { 10_000L }

        single<EditorStateHolder> { EditorStateHolder() }

        factory<CacheDirectoryProvider> { CacheDirectoryProvider(androidContext()) }

        single<ObjectEffectHandler> { ObjectEffectHandler() }

        single<MediaPlayer>(override = true) { MediaPlayer(androidContext()) }

        single<SessionStorage> { SessionStorage(androidContext()) }

        single<UriValidator> { UriValidator(androidContext()) }

        single<UriProvider> { UriProvider(androidContext()) }

        single<AlertDialogPresenter> { AlertDialogPresenter() }

        // 3_000L is 3 s.
        single(named("minVideoSourceDuration")) { 3_000L }

        single<ScreenComponent<TrackData, Fragment>>(named("musicTrackProvider")) {
            // Returns no result and never calls the callback, so a caller waiting on handleResult
            // gets nothing.
            NullPageComponent()
        }

        single<ScreenComponent<List<Uri>, Fragment>>(named("mediaDataProvider")) {
            // Always yields an empty list, both as the created result and through the callback.
            EmptyUriListComponent()
        }

        single<ScreenComponent<Draft?, FragmentActivity>>(named("draftsContentProvider")) {
            NullItemComponent()
        }

        single<EditorConfig> { EditorConfig() }

        single<UiScreenFactory> { EmptySearchProvider() }

        // factory gives a new reporter per lookup; every event it gets is dropped.
        factory<AppAnalytics.AnalyticsReporter> { NoOpEventListener() }

        single<ItemsProvider> { ItemsProvider() }

        single<IndexSelector> { IndexSelector() }

        single<EffectsProvider> { EffectsProvider() }

        single<EditorEffects> { EditorEffects() }

        single<IdResolver> { IdResolver() }

        single<Vibrator> {
            // The cast fails with an exception if the service lookup returns null, so resolution
            // throws rather than yielding null.
            androidContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        factory<BitmapBlur> { BitmapBlur(androidContext()) }

        single<MediaStoreGallery> { MediaStoreGallery(androidContext()) }

        single<PageSource> { PageSource() }

        single<MediaValidator> { MediaValidator() }

        factory<AudioRecorder> { AudioRecorder() }

        single<DurationFormatter>(named("galleryDurationFormatter")) { DurationFormatter() }

        single<ContentRefresher> { ContentRefresher() }

        // Every pair compares as equal, so a stable sort such as sortedWith keeps the input order:
        // [c, a, b] stays [c, a, b].
        factory<Comparator<Any>> { Comparator<Any> { _, _ -> 0 } }

        single<AspectRatioRepository> { AspectRatioRepository(androidContext()) }

        factory<Equalizer> { Equalizer() }

        single(named("videoEditorSingleVideoMode")) { false }

        viewModel { VideoTrimmerViewModel(androidApplication()) }

        factory<ViewFactory>(named("thumbAnimationView")) { ViewFactory() }

        factory<ImageSaver> { ImageSaver(androidContext()) }

        // An enum constant, so every lookup returns the same value even though this is a factory.
        factory<ScaleMode>(named("editorVideoScaleType")) { ScaleMode.ASPECT_FILL_CROP }

        single<TimelineEditor> { TimelineEditor() }

        viewModel { EditorViewModel(androidApplication()) }

        single<EditorSession> { EditorSession() }

        single<ThumbCollectorCache> { ThumbCollectorCache(androidContext()) }

        viewModel {
            // cache is resolved by its parameter type when the ViewModel is created; exactly one
            // definition of that type must be resolvable here.
            CoverImageViewModel(
                application = androidApplication(),
                cache = get(),
            )
        }

        single<EditorStorage> { EditorStorage() }

        viewModel { StickersViewModel(androidApplication()) }

        // The argument is resolved by type at creation, as for the cache above.
        viewModel { InterestViewModel(get()) }

        single<ApiKeyProvider> { ApiKeyProvider(androidContext()) }

        single<ObjectsRepository> { ObjectsRepository() }

        single<GiphyClientProvider> { GiphyClientProvider(androidContext()) }

        single<AspectState> { AspectState() }

        single<EffectsState> { EffectsState() }

        single<FileProcessor> { FileProcessor(androidContext()) }
    }

    companion object

    private class NoOpEventListener : AppAnalytics.AnalyticsReporter {
        override fun onEvent(event: Marker) {
            // no-op
        }
    }

    private class NullPageComponent : ScreenComponent<TrackData, Fragment> {
        /**
         * Returns null, so the caller receives no result at all.
         */
        override fun createResult(context: Context, extras: Bundle): ScreenComponent.ComponentResult<TrackData>? {
            return null
        }

        override fun handleResult(
            hostComponent: WeakReference<Fragment>,
            intent: Intent,
            block: (TrackData) -> Unit
        ) {
            // no-op
        }
    }

    private class EmptyUriListComponent : ScreenComponent<List<Uri>, Fragment> {
        override fun createResult(context: Context, extras: Bundle): ScreenComponent.ComponentResult<List<Uri>> {
            return ScreenComponent.ComponentResult.Content(emptyList())
        }

        override fun handleResult(
            hostComponent: WeakReference<Fragment>,
            intent: Intent,
            block: (List<Uri>) -> Unit
        ) {
            block.invoke(emptyList())
        }
    }

    private class NullItemComponent : ScreenComponent<Draft?, FragmentActivity> {
        override fun createResult(context: Context, extras: Bundle): ScreenComponent.ComponentResult<Draft?> {
            // Content holds null, meaning an empty result rather than no result.
            return ScreenComponent.ComponentResult.Content(null)
        }

        override fun handleResult(
            hostComponent: WeakReference<FragmentActivity>,
            intent: Intent,
            block: (Draft?) -> Unit
        ) {
            // The callback runs on every call, always with null and without reading the intent.
            block.invoke(null)
        }
    }

    private class EmptySearchProvider : UiScreenFactory {
        /**
         * The query is ignored; the result is always an empty Interests list.
         */
        override fun createScreen(query: String): InterestState {
            return InterestState.Interests(emptyList())
        }
    }
}
