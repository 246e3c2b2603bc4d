/*
 * Runs the effects repository against a stub cloud server. The remote source fetches over HTTP,
 * the local source keeps listings in the app database, and downloads unpack into a temporary
 * directory created for each test. The cloud URL property must point at the stub before any call.
 * Free space is faked with ShadowStatFs because downloads depend on it.
 */
package com.fenriro.sdk.effects.remote

import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.assets.EffectPaths
import com.fenriro.sdk.assets.EffectsResourceManager
import com.fenriro.sdk.assets.PreviewPaths
import com.fenriro.sdk.effects.provider.AssetEffectsProvider
import com.fenriro.sdk.effects.repository.BackendArEffectsRepository
import com.fenriro.sdk.effects.repository.EmptyEffectsException
import com.fenriro.sdk.effects.repository.ErrorCodeException
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import stubs.arcloud.ArCloudStubServer

@RunWith(RobolectricTestRunner::class)
class ArEffectsCloudTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = ArCloudStubServer().start()
    /**
     * A fresh directory for each test instance, removed in tearDown, so downloads never carry over
     * between tests.
     */
    private val storage = Files.createTempDirectory("ar").toFile()
    private val resources = EffectsResourceManager(context.assets, storage)
    private val db = EffectsDatabase.getInstance(context)
    private val passThrough = Interceptor { it.proceed(it.request()) }
    /**
     * The lazy URL uses the reserved .invalid domain, which never resolves, so listings are
     * expected from the stub through CLOUD_URL_PROPERTY instead.
     */
    private val remote = EffectsRemoteDataSource(
        EffectsApiClient(passThrough, passThrough).effectsApi,
        lazy { "https://cloud.invalid/effects" }, resources, Dispatchers.IO
    )
    private val repository = BackendArEffectsRepository(
        remote, EffectsLocalDataSource(db.effectDao(), Dispatchers.IO),
        AssetEffectsProvider(context, resources, EffectPaths(), Dispatchers.IO), PreviewPaths(), Dispatchers.IO
    )

    /**
     * Kotlin runs this after the field initializers above, so the data sources already exist when
     * the property is set.
     */
    init {
        System.setProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY, server.listUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY)
        server.stop()
        db.close()
        storage.deleteRecursively()
    }

    @Test
    fun listsAndDownloadsEffectIntoCache() = runBlocking {
        // 1000 blocks, all free and available: enough room for the download.
        ShadowStatFs.registerStats(resources.effectsDir, 1000, 1000, 1000)
        val effects = (repository.fetchEffects() as Result.Success).data
        assertEquals(listOf("Beard", "Glasses"), effects.map { it.name }.sorted())

        val beard = (repository.downloadEffect(effects.first { it.name == "Beard" }) as Result.Success).data
        assertTrue(File(beard.uri, "config.json").isFile)
        assertEquals("${beard.uri}/preview.png", beard.preview)
        // A fresh listing reports Beard at its downloaded location, so the cache is merged into
        // later listings.
        assertEquals(beard.uri, (repository.fetchEffects() as Result.Success).data.first { it.name == "Beard" }.uri)
    }

    @Test
    fun downloadFailsOnServerErrorOrLowSpace() = runBlocking {
        val missing = remote.getEffectData(server.baseUrl + "/zips/Missing.zip") as Result.Error
        // The server's 404 status comes back as the exception's message.
        assertEquals("404", (missing.exception as ErrorCodeException).message)

        // One block and none free, so the zip that downloads in the other test now fails for lack
        // of space.
        ShadowStatFs.registerStats(resources.effectsDir, 1, 0, 0)
        val full = remote.getEffectData(server.baseUrl + "/zips/Beard.zip") as Result.Error
        assertTrue(full.exception is EmptyEffectsException)
    }
}
