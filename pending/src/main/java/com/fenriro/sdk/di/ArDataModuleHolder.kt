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
import kotlinx.coroutines.d1
import kotlinx.coroutines.i0
import okhttp3.Interceptor

internal class ArDataModuleHolder {
    val module: x.b.c.i.a = x.b.d.b.a(false, false) {
        // Every data source, repository and provider below looks this dispatcher up by the
        // "ioDispatcher" qualifier. Renaming the qualifier means changing each of those lookups
        // too.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = i0::class,
                        qualifier = org.koin.core.qualifier.named("ioDispatcher"),
                        definition = { d1.b() },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        // This is registered as Factory, unlike the rest of this block, so the definition runs
        // again for every lookup instead of reusing one instance.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = ConnectivityManager::class,
                        qualifier = null,
                        definition = { x.b.a.b.b.b.b(this).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager },
                        kind = x.b.c.e.e.Factory,
                        secondaryTypes = emptyList(),
                        options = this.a(false)
                )
        )

        // The interceptor takes the ConnectivityManager from the Factory registration, so it gets
        // a fresh lookup result rather than a shared one.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = Interceptor::class,
                        qualifier = org.koin.core.qualifier.named("networkAvailabilityInterceptor"),
                        definition = {
                            NetworkInterceptor(
                                    a(ConnectivityManager::class, null, null),
                                    a(VoidResult::class, null, null)
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        // This is the only VoidResult registered here, and it is the one the network availability
        // interceptor receives.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = VoidResult::class,
                        qualifier = null,
                        definition = {
                            // Always reports that the network is unavailable
                            object : VoidResult {
                                /**
                                 * The Nothing return type means execute never returns normally.
                                 * Every call ends in NetworkUnavailableException.
                                 */
                                override fun execute(): Nothing {
                                    throw NetworkUnavailableException
                                }
                            }
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )


        // Both interceptors share the Interceptor class, so the qualifier strings are the only
        // thing that picks each one. They must match the names registered for
        // "networkAvailabilityInterceptor" and "tokenInterceptor" exactly. They are passed in that
        // order, network check first.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectsApiClient::class,
                        qualifier = null,
                        definition = {
                            EffectsApiClient(
                                    a(Interceptor::class, org.koin.core.qualifier.named("networkAvailabilityInterceptor"), null),
                                    a(Interceptor::class, org.koin.core.qualifier.named("tokenInterceptor"), null),
                                    false
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        // The cloud URL lookup is wrapped in a synchronized lazy, so it is deferred until the data
        // source first reads it and then runs at most once, even when several threads read it
        // together.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectsRemoteDataSource::class,
                        qualifier = null,
                        definition = {
                            EffectsRemoteDataSource(
                                    a(EffectsApiClient::class, null, null).effectsApi,
                                    lazy(LazyThreadSafetyMode.SYNCHRONIZED) { a(String::class, org.koin.core.qualifier.named("arEffectsCloudUrl"), null) },
                                    a(EffectsResourceManager::class, null, null),
                                    a(i0::class, org.koin.core.qualifier.named("ioDispatcher"), null)
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )


        // The DAO comes from the single EffectsDatabase registration, so all local data access
        // shares one database instance.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectsLocalDataSource::class,
                        qualifier = null,
                        definition = {
                            EffectsLocalDataSource(
                                    a(EffectsDatabase::class, null, null).effectDao,
                                    a(i0::class, org.koin.core.qualifier.named("ioDispatcher"), null)
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        // Two EffectsRepository registrations share one class and differ only by qualifier.
        // Lookups must name "backendArEffectsRepository" or "internalArEffectsRepository" to get a
        // specific one.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectsRepository::class,
                        qualifier = org.koin.core.qualifier.named("backendArEffectsRepository"),
                        definition = {
                            BackendArEffectsRepository(
                                    a(EffectsRemoteDataSource::class, null, null),
                                    a(EffectsLocalDataSource::class, null, null),
                                    a(AssetEffectsProvider::class, null, null),
                                    a(PreviewPaths::class, null, null),
                                    a(i0::class, org.koin.core.qualifier.named("ioDispatcher"), null)
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )


        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectsRepository::class,
                        qualifier = org.koin.core.qualifier.named("internalArEffectsRepository"),
                        definition = {
                            InternalArEffectsRepository(
                                    a(EffectsLocalDataSource::class, null, null),
                                    a(AssetEffectsProvider::class, null, null),
                                    a(i0::class, org.koin.core.qualifier.named("ioDispatcher"), null)
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        // The provider is built with the repository registered under
        // "internalArEffectsRepository". Changing that qualifier here switches which
        // implementation it receives.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = ArEffectsRepositoryProvider::class,
                        qualifier = null,
                        definition = {
                            ArEffectsRepositoryProvider(
                                    a(EffectsRepository::class, org.koin.core.qualifier.named("internalArEffectsRepository"), null),
                                    a(i0::class, org.koin.core.qualifier.named("ioDispatcher"), null)
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, true)
                )
        )

        // This qualifier must stay identical to the one used in the lazy lookup inside
        // EffectsRemoteDataSource's definition.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = String::class,
                        qualifier = org.koin.core.qualifier.named("arEffectsCloudUrl"),
                        definition = { "" },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        // The manager is given the assets and the internal files directory from the same source
        // object. EffectsRemoteDataSource and AssetEffectsProvider both receive this one instance.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectsResourceManager::class,
                        qualifier = null,
                        definition = { EffectsResourceManager(x.b.a.b.b.b.a(this).assets, x.b.a.b.b.b.a(this).getFilesDir()) },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectPaths::class,
                        qualifier = null,
                        definition = { EffectPaths() },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = PreviewPaths::class,
                        qualifier = null,
                        definition = { PreviewPaths() },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )

        // The provider reuses the same EffectsResourceManager and EffectPaths instances registered
        // above, so its view of asset and file locations matches the remote data source's.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = AssetEffectsProvider::class,
                        qualifier = null,
                        definition = {
                            AssetEffectsProvider(
                                    x.b.a.b.b.b.a(this),
                                    a(EffectsResourceManager::class, null, null),
                                    a(EffectPaths::class, null, null),
                                    a(i0::class, org.koin.core.qualifier.named("ioDispatcher"), null)
                            )
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )


        // This is created once as Single. EffectsLocalDataSource reads effectDao from this
        // instance.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = EffectsDatabase::class,
                        qualifier = null,
                        definition = { EffectsDatabase.create(x.b.a.b.b.b.a(this)) },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )


        // This is registered under "tokenInterceptor" so the lookup in EffectsApiClient's
        // definition resolves. Replacing it changes every request the client sends.
        x.b.c.i.b.a(
                this.a(),
                x.b.c.e.a(
                        scope = this.b(),
                        clazz = Interceptor::class,
                        qualifier = org.koin.core.qualifier.named("tokenInterceptor"),
                        definition = {
                            // Pass-through: requests proceed unchanged
                            Interceptor { chain ->
                                chain.proceed(chain.request())
                            }
                        },
                        kind = x.b.c.e.e.Single,
                        secondaryTypes = emptyList(),
                        options = this.a(false, false)
                )
        )
    }
}
