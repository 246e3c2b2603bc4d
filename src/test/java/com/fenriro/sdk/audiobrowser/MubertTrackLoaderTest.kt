/*
 * Drives MubertTrackLoader against MubertStubServer, a local HTTP server whose base URL is passed
 * through a system property. The property is set after the server starts in setUp and cleared in
 * tearDown. The loader walks a two-level tree: loadCategories() returns groups, and
 * loadCategories(group) returns channels of type TRACKS. Only a channel can be passed to
 * loadTracks. Failures come back as BrowserResult.Failure values built by MubertErrorMapper, and
 * the assertions compare them by equality.
 */
package com.fenriro.sdk.audiobrowser

import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.audiobrowser.domain.PlayMusicResponseMapper
import com.fenriro.sdk.audiobrowser.domain.StorageLocation
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackListMapper
import com.fenriro.sdk.audiobrowser.domain.TrackResponseMapper
import com.fenriro.sdk.audiobrowser.mubert.MubertClient
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.SortOrder
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.mubert.MubertStubServer

@RunWith(RobolectricTestRunner::class)
class MubertTrackLoaderTest {

    private val server = MubertStubServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(MubertClient.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(MubertClient.BASE_URL_PROPERTY)
    }

    private fun loader(): MubertTrackLoader {
        // The same mapper instance is shared by the loader and by all three response mappers.
        val errors = MubertErrorMapper()
        return MubertTrackLoader(
            RuntimeEnvironment.getApplication(),
            MubertClient(Interceptor { it.proceed(it.request()) }),
            MubertApiConfig(generatedTracksAmount = 2),
            PlayMusicResponseMapper(errors, RuntimeEnvironment.getApplication()),
            TrackResponseMapper(errors),
            TrackListMapper(errors),
            errors
        )
    }

    @Test
    fun browsesCategoriesSearchesAndGeneratesTracks() = runBlocking {
        val loader = loader()
        val groups = (loader.loadCategories() as BrowserResult.Data).data
        assertEquals(listOf("Calm", "Energy", "Electronic"), groups.map { it.title })

        // "ELEC" is expected to match "Electronic", so the category search ignores case.
        val found = (loader.loadCategories(query = "ELEC") as BrowserResult.Data).data
        assertEquals(listOf("Electronic"), found.map { it.title })

        val channels = (loader.loadCategories(groups[0]) as BrowserResult.Data).data
        assertEquals(listOf("Ambient", "Chill"), channels.map { it.title })
        // Channels are typed TRACKS, which marks them as valid input for loadTracks.
        assertEquals(TrackCategory.Type.TRACKS, channels[0].type)

        val tracks = (loader.loadTracks(channels[0], EffectType.ALL, SortOrder.NONE, "", 0, 10)
            as BrowserResult.Data).data
        assertEquals(listOf("Track 1", "Track 2"), tracks.map { it.title })
        // Durations are in milliseconds: Track 1 is expected to last 30 s.
        assertEquals(30_000L, tracks[0].durationMs)
        // Tracks that have not been downloaded keep a server path under /tracks/ as their URI and
        // are marked REMOTE.
        assertTrue(tracks.all { it.source == StorageLocation.REMOTE && it.uri.path!!.startsWith("/tracks/") })
    }

    @Test
    fun groupsAreNotTrackCategories() = runBlocking {
        val loader = loader()
        val groups = (loader.loadCategories() as BrowserResult.Data).data
        // A group, unlike a channel, is not accepted by loadTracks and yields
        // Failure(UnknownError).
        val result = loader.loadTracks(groups[0], EffectType.ALL, SortOrder.NONE, "", 0, 10)
        assertEquals(BrowserResult.Failure(AudioBrowserError.UnknownError()), result)
    }

    @Test
    fun serverDownIsAConnectionError() = runBlocking {
        // With the server stopped, the request cannot connect, and the loader reports this as
        // ConnectionError.
        server.stop()
        assertEquals(BrowserResult.Failure(AudioBrowserError.ConnectionError()), loader().loadCategories())
    }

    @Test
    fun apiErrorCodesMapToLicenceAndHttpErrors() {
        val mapper = MubertErrorMapper()
        // API code 106 maps to the wrong-key licence error, 404 to ClientError, and 416, which is
        // in neither case, to UnknownError.
        assertEquals(AudioBrowserError.ApiLicenseWrongKey(), mapper.create(com.fenriro.sdk.audiobrowser.mubert.ApiException(106, "key")))
        assertEquals(AudioBrowserError.ClientError(), mapper.create(com.fenriro.sdk.audiobrowser.mubert.ApiException(404, "nf")))
        assertEquals(AudioBrowserError.UnknownError(), mapper.create(com.fenriro.sdk.audiobrowser.mubert.ApiException(416, "x")))
    }
}
