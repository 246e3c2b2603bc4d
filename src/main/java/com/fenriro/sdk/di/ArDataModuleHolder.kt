/*
 * Builds the Koin module for the AR effects data layer: one shared IO dispatcher, network
 * interceptors, the API client, the remote and local data sources, two repository implementations
 * and the provider that wraps one of them. Data sources feed the repositories, and a repository
 * feeds ArEffectsRepositoryProvider. The asset provider and resource manager supply bundled
 * effects to both repositories. Definitions resolve only when first requested, so their order in
 * the file doesn't matter, but each qualified get must match a named definition here or in another
 * loaded module or it fails at runtime.
 */
package com.fenriro.sdk.di

import android.content.Context
import android.net.ConnectivityManager
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.assets.EffectPaths
import com.fenriro.sdk.assets.EffectsResourceManager
import com.fenriro.sdk.assets.PreviewPaths
import com.fenriro.sdk.effects.provider.AssetEffectsProvider
import com.fenriro.sdk.effects.remote.EffectsApiClient
import com.fenriro.sdk.effects.remote.EffectsRemoteDataSource
import com.fenriro.sdk.effects.remote.VoidResult
import com.fenriro.sdk.effects.repository.ArEffectsRepositoryProvider
import com.fenriro.sdk.effects.repository.BackendArEffectsRepository
import com.fenriro.sdk.effects.repository.EffectsRepository
import com.fenriro.sdk.effects.repository.InternalArEffectsRepository
import com.fenriro.sdk.effects.util.NetworkInterceptor
import com.fenriro.sdk.effects.util.NetworkUnavailableException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal class ArDataModuleHolder {
    val module: Module = module {
        // Every data source, repository and provider below takes this one dispatcher by the
        // "ioDispatcher" qualifier, which keeps it apart from any other CoroutineDispatcher
        // binding.
        single<CoroutineDispatcher>(named("ioDispatcher")) { Dispatchers.IO }

        // Declared as a factory, so each get queries the system service again; androidContext()
        // only works if Koin was started with an Android context.
        factory<ConnectivityManager> { androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }

        // The VoidResult it receives is declared just below, which works because Koin looks it up
        // only when this interceptor is first requested.
        single<Interceptor>(named("networkAvailabilityInterceptor")) {
            NetworkInterceptor(
                    get<ConnectivityManager>(),
                    get<VoidResult>()
            )
        }

        single<VoidResult> {
            // Always reports that the network is unavailable
            object : VoidResult {
                /**
                 * The Nothing return type tells the compiler that execute never completes
                 * normally, so callers need no result handling after it.
                 */
                override fun execute(): Nothing {
                    throw NetworkUnavailableException.instance
                }
            }
        }


        // Both interceptors are fetched by qualifier, so a later module that rebinds either name
        // changes what this client is built with.
        single<EffectsApiClient> {
            EffectsApiClient(
                    get<Interceptor>(named("networkAvailabilityInterceptor")),
                    get<Interceptor>(named("tokenInterceptor")),
                    false
            )
        }

        single<EffectsRemoteDataSource> {
            // The URL is wrapped in a synchronized lazy, so the data source resolves it from Koin
            // only on first read, and concurrent first reads resolve it once.
            EffectsRemoteDataSource(
                    get<EffectsApiClient>().effectsApi,
                    lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<String>(named("arEffectsCloudUrl")) },
                    get<EffectsResourceManager>(),
                    get<CoroutineDispatcher>(named("ioDispatcher"))
            )
        }


        // Resolving this source opens the singleton database through its DAO.
        single<EffectsLocalDataSource> {
            EffectsLocalDataSource(
                    get<EffectsDatabase>().effectDao(),
                    get<CoroutineDispatcher>(named("ioDispatcher"))
            )
        }

        // The two EffectsRepository singletons differ only by qualifier, so an unqualified
        // get<EffectsRepository>() matches neither. This one combines the remote and local sources
        // with bundled assets and preview paths.
        single<EffectsRepository>(named("backendArEffectsRepository")) {
            BackendArEffectsRepository(
                    get<EffectsRemoteDataSource>(),
                    get<EffectsLocalDataSource>(),
                    get<AssetEffectsProvider>(),
                    get<PreviewPaths>(),
                    get<CoroutineDispatcher>(named("ioDispatcher"))
            )
        }
        // This implementation uses only the local source and bundled assets, with no remote data
        // source.
        single<EffectsRepository>(named("internalArEffectsRepository")) {
            InternalArEffectsRepository(
                    get<EffectsLocalDataSource>(),
                    get<AssetEffectsProvider>(),
                    get<CoroutineDispatcher>(named("ioDispatcher"))
            )
        }

        // The provider is built with the repository registered under
        // "internalArEffectsRepository". Changing that qualifier here switches which
        // implementation it receives. It is not made at start: Koin makes every createdAtStart
        // definition, even one that a later module replaces, and two providers would copy the
        // bundled LUT tables at once, one over the other while an editor reads them.
        single<ArEffectsRepositoryProvider> {
            ArEffectsRepositoryProvider(
                    get<EffectsRepository>(named("internalArEffectsRepository")),
                    get<CoroutineDispatcher>(named("ioDispatcher"))
            )
        }

        // As a singleton, this value is fixed for the life of the Koin container once the remote
        // source's lazy has read it.
        single<String>(named("arEffectsCloudUrl")) { "" }

        single<EffectsResourceManager> { EffectsResourceManager(androidApplication().assets, androidApplication().getFilesDir()) }
        single<EffectPaths> { EffectPaths() }
        single<PreviewPaths> { PreviewPaths() }

        // Shared by both repositories, so they read bundled effects through one provider instance.
        single<AssetEffectsProvider> {
            AssetEffectsProvider(
                    androidApplication(),
                    get<EffectsResourceManager>(),
                    get<EffectPaths>(),
                    get<CoroutineDispatcher>(named("ioDispatcher"))
            )
        }


        // Only this definition obtains the database, so the remote-facing and local layers share
        // one instance within this container.
        single<EffectsDatabase> { EffectsDatabase.getInstance(androidApplication()) }


        single<Interceptor>(named("tokenInterceptor")) {
            // Pass-through: requests proceed unchanged
            Interceptor { chain ->
                chain.proceed(chain.request())
            }
        }
    }
}
