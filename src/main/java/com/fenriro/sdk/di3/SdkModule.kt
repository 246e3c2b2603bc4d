/*
 * Declares the SDK's Koin bindings, mapping interfaces such as SizeResolver or FileChecker to
 * concrete classes. Most entries are singles, built lazily on first lookup and then shared;
 * GifMaker, ItemIndex and MediaSourceFactory are factories and yield a fresh result per lookup;
 * HardwareClassDetector is built eagerly at startup. Constructor arguments come from get(),
 * resolved by parameter type, so the graph only resolves once every needed type has a binding.
 * MediaDuration and FileChecker each have two bindings told apart solely by named qualifiers.
 */
package com.fenriro.sdk.di3

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.HardwareClassDetector
import com.fenriro.sdk.core.HardwareResolutionProvider
import com.fenriro.sdk.core.MediaResolutionManager
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.PerformanceSupportChecker
import com.fenriro.sdk.core.ReadyCheck
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.data.DraftFiles
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.SessionStorageFactory
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.DefaultAspectRatioProvider
import com.fenriro.sdk.core.media2.CodecProfile
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.config.BackgroundType
import com.fenriro.sdk.config.CoverPictureSaver
import com.fenriro.sdk.config.ObjectToFileManager
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.SessionFileProvider
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.decode.FFmpegExecutor
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.decode.VideoDecoderFactory
import com.fenriro.sdk.effects.drawer.EffectPlayerSessionFactory
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effect.anchor.AnchorResolver
import com.fenriro.sdk.effect.anchor.BitmapProvider
import com.fenriro.sdk.effect.anchor.WatermarkEffectFactory
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.editor.info.VideoSizeResolver
import com.fenriro.sdk.ve.media.ImageGalleryValidator
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.media.VideoGalleryValidator
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal class SdkModule {

    /**
     * Building this value only registers definitions; no service object exists until Koin resolves
     * it.
     */
    val module = module {
        //core
        single<AspectRatioProvider> { DefaultAspectRatioProvider() }
        // createdAtStart makes Koin construct the detector when the application starts instead of
        // on first request.
        single<PerformanceSource>(createdAtStart = true) { HardwareClassDetector() }
        // As elsewhere in this module, the bare get() is satisfied by whichever binding matches
        // the constructor parameter's type.
        single<ResolutionTable> { HardwareResolutionProvider(get()) }
        single<SizeResolver> { VideoSizeResolver(get()) }
        // As a factory, every get() reads VideoDecoderFactory again instead of Koin
        // caching the first result.
        factory<MediaSourceFactory> { VideoDecoderFactory }
        single<RenderTargetProvider> {
            MediaResolutionManager(
                get(), get(), get()
            )
        }

        // Reads the Context Koin was started with, so the Koin application must be given an
        // Android context first.
        single<ContentResolver> {
            get<Context>().contentResolver
        }

        single<NotificationManager> {
            // If getSystemService returns null, the cast throws when this single is first
            // resolved, not at startup.
            ContextCompat.getSystemService(get(), NotificationManager::class.java) as NotificationManager
        }
        single { UriConverter() }

        //editor
        single<MaskRendererFactory> {
            EffectPlayerSessionFactory(
                get(),
                get()
            )
        }
        // Any consumer asking for a BitmapProvider receives one that never yields a bitmap.
        single<BitmapProvider> { EmptyBitmapProvider() }
        single<ReadyCheck> { PerformanceSupportChecker(get()) }

        //data
        single { MediaFileNameHelper() }

        // androidContext() returns the same Context as get<Context>() in the ContentResolver
        // binding above.
        single<DraftFiles> { SessionStorageFactory(androidContext(), get()) }
        single<CacheDirectoryProvider> { SessionFileProvider(get()) }
        single { ObjectToFileManager(get()) }

        single { FFmpegExecutor(androidContext()) }
        single { CoverPictureSaver(get()) }
        // Each injection site receives its own GifMaker.
        factory { GifMaker(get()) }

        // Every unqualified request for CodecProfile receives HEVC.
        single { CodecProfile.HEVC }
        // Shared default drawing setup: CenterInside scaling with BackgroundType.None.
        single { VideoDrawParams(ScaleType.CenterInside(BackgroundType.None)) }

        //effects
        single <AnchorResolver> { WatermarkEffectFactory(get()) }
        // Factory scope means consumers never share an ItemIndex instance.
        factory { ItemIndex() }

        // true selects the video variant and false the audio one; with no unqualified
        // MediaDuration binding, callers must name the variant.
        single<MediaDuration>(named("videoDurationExtractor")) { MediaDuration(true) }
        single<MediaDuration>(named("audioDurationExtractor")) { MediaDuration(false) }
        // The audio browser checks chosen tracks with the audio extractor.
        single<UriValidator> { TrackDataValidator(get(named("audioDurationExtractor"))) }

        // Both FileChecker bindings are qualified, so a plain get<FileChecker>() finds no match;
        // callers pick videoDataValidator or imageDataValidator.
        single<FileChecker>(named("videoDataValidator")) { VideoGalleryValidator(get()) }
        single<FileChecker>(named("imageDataValidator")) { ImageGalleryValidator(get()) }

    }
}
