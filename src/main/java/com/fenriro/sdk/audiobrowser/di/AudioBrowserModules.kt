/*
 * Builds the audio browser's Koin dependency graph: a ViewModel that combines a remote
 * Mubert-backed track repository with a device track repository, plus download, connectivity,
 * error-mapping, response-mapping and duration-formatting bindings. Koin builds each definition
 * lazily when first requested, so the order of declarations does not matter. Every qualifier
 * string must match exactly between a binding and the get(named(...)) that asks for it. The module
 * must be loaded into a Koin container that has an Android context set, because several
 * definitions call androidContext().
 */
package com.fenriro.sdk.audiobrowser.di

import com.fenriro.sdk.audiobrowser.ContentLoader
import com.fenriro.sdk.audiobrowser.DeviceTrackLoader
import com.fenriro.sdk.audiobrowser.InternetConnectionManager
import com.fenriro.sdk.audiobrowser.MubertApiConfig
import com.fenriro.sdk.audiobrowser.MubertErrorMapper
import com.fenriro.sdk.audiobrowser.SourceMode
import com.fenriro.sdk.audiobrowser.SourceModeProvider
import com.fenriro.sdk.audiobrowser.TimeFormatter
import com.fenriro.sdk.audiobrowser.UriDownloader
import com.fenriro.sdk.audiobrowser.domain.Fetcher
import com.fenriro.sdk.audiobrowser.domain.MubertDownloadManager
import com.fenriro.sdk.audiobrowser.domain.PlayMusicResponseMapper
import com.fenriro.sdk.audiobrowser.domain.SourceFactory
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackCategoryRepository
import com.fenriro.sdk.audiobrowser.domain.TrackListMapper
import com.fenriro.sdk.audiobrowser.domain.TrackResponseMapper
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.audiobrowser.mubert.MubertClient
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse
import com.fenriro.sdk.audiobrowser2.AudioBrowserViewModel
import com.fenriro.sdk.core.cache.Tree
import com.fenriro.sdk.core.data.DurationFormat
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Holds no state of its own; callers load its module property into Koin.
 */
class AudioBrowserModules {

    val module = module {
        // Koin's viewModel DSL ties each instance to its ViewModelStoreOwner, so it survives
        // configuration changes. The two loaders are told apart only by the remoteTrackLoader and
        // localTrackLoader qualifiers.
        viewModel {
            // The source mode is read once, when the ViewModel is created. A later mode change
            // would not reach an existing instance.
            AudioBrowserViewModel(
                remoteTrackLoader = get(named("remoteTrackLoader")),
                localTrackLoader = get(named("localTrackLoader")),
                audioPlayer = get(),
                durationFormatter = get(
                    named("audioBrowserDurationFormatter")
                ),
                sdkDownloadManager = get(),
                trackDataValidator = get(),
                audioTrackHolder = get(),
                audioBrowserConfig = get<SourceModeProvider>().getMode(),
                connectionManager = get()
            )
        }

        // Declared as single, so every download request shares one MubertDownloadManager.
        single<UriDownloader> {
            MubertDownloadManager(
                mubertApiService = get(),
                draftManager = get(),
                exceptionParser = get()
            )
        }

        // Declared as factory, so each injection gets a new InternetConnectionManager.
        factory<ContentLoader> {
            InternetConnectionManager(androidContext())
        }

        // Bound under the SourceFactory type, so this single instance is what any unqualified
        // get<SourceFactory>() receives.
        single<SourceFactory> { MubertErrorMapper() }

        // The context passed here is the application context from androidContext(), not an
        // Activity.
        single<TrackCategoryRepository>(named("remoteTrackLoader")) {
            MubertTrackLoader(
                context = androidContext(),
                mubertApiService = get(),
                mubertApiConfig = get(),
                getPlayMusicMapper = get(named("getPlayMusic")),
                requestTrackMapper = get(named("requestTrack")),
                trackStatusMapper = get(named("trackStatus")),
                apiExceptionParser = get()
            )
        }

        // This loader has no network dependency; its durations come from the extractor bound as
        // audioDurationExtractor.
        single<TrackCategoryRepository>(named("localTrackLoader")) {
            DeviceTrackLoader(
                context = androidContext(),
                draftManager = get(),
                audioDurationExtractor = get(
                    named(
                        "audioDurationExtractor"
                    )
                )
            )
        }

        // The interceptor is looked up by qualifier, so a binding named
        // networkAvailabilityInterceptor must exist when the client is first resolved.
        single<MubertClient> {
            MubertClient(
                networkAvailabilityInterceptor = get(
                    named("networkAvailabilityInterceptor")
                )
            )
        }

        // Koin keys definitions by erased class, so these three Fetcher bindings differ only by
        // qualifier. Each name must match the one passed to get() in MubertTrackLoader.
        single<Fetcher<GetPlayMusicResponse, Tree<TrackCategory>>>(named("getPlayMusic")) {
            PlayMusicResponseMapper(
                apiExceptionParser = get(),
                context = get()
            )
        }

        single<Fetcher<RequestTrackResponse, GenerateTrackTask>>(named("requestTrack")) {
            TrackResponseMapper(
                apiExceptionParser = get()
            )
        }

        single<Fetcher<TrackStatusResponse, List<GenerateTrackTask>>>(named("trackStatus")) {
            TrackListMapper(
                apiExceptionParser = get()
            )
        }

        // A single, unqualified config is shared with MubertTrackLoader through its get().
        single {
            MubertApiConfig()
        }

        // Declared as factory, so each request gets a new TimeFormatter.
        factory<DurationFormat>(named("audioBrowserDurationFormatter")) {
            TimeFormatter()
        }

        // An inline implementation of the interface; the ViewModel gets the mode from it through
        // getMode().
        single<SourceModeProvider> {
            object : SourceModeProvider {

                /**
                 * Nothing in this object assigns a new value, so getMode() returns REMOTE_LOCAL.
                 */
                private var playbackMode: SourceMode = SourceMode.REMOTE_LOCAL

                override fun getMode(): SourceMode = playbackMode
            }
        }
    }

    companion object
}
