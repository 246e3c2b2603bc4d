/*
 * Drives AudioBrowserViewModel end to end, with real loaders against MubertStubServer and a test
 * draft store. It checks browsing, downloading into the draft, a retry after many actions, and the
 * error state when the server is down. viewModel() wires the model by hand: a remote loader for
 * the server, a device loader, a proxy player that does nothing, an in-memory draft holder, and a
 * ContentLoader that always reports true, so no network probe runs. await() polls browserState and
 * idles the main looper between checks so that posted updates run.
 */
package com.fenriro.sdk.audiobrowser2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.AudioBrowserState
import com.fenriro.sdk.audiobrowser.ChosenItem
import com.fenriro.sdk.audiobrowser.ContentLoader
import com.fenriro.sdk.audiobrowser.DeviceTrackLoader
import com.fenriro.sdk.audiobrowser.MubertApiConfig
import com.fenriro.sdk.audiobrowser.MubertErrorMapper
import com.fenriro.sdk.audiobrowser.SourceMode
import com.fenriro.sdk.audiobrowser.TimeFormatter
import com.fenriro.sdk.audiobrowser.TrackListState
import com.fenriro.sdk.audiobrowser.domain.MubertDownloadManager
import com.fenriro.sdk.audiobrowser.domain.PlayMusicResponseMapper
import com.fenriro.sdk.audiobrowser.domain.StorageLocation
import com.fenriro.sdk.audiobrowser.domain.TrackListMapper
import com.fenriro.sdk.audiobrowser.domain.TrackResponseMapper
import com.fenriro.sdk.audiobrowser.mubert.MubertClient
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.FileValidationResult
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.gallery.TestDrafts
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.mubert.MubertStubServer
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AudioBrowserViewModelTest {

    private val server = MubertStubServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single draft store serves both the device loader and the download manager, so downloads
     * land in the draft the test inspects.
     */
    private val drafts = TestDrafts(app)

    @Before
    fun setUp() {
        server.start()
        System.setProperty(MubertClient.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        runCatching { server.stop() }
        System.clearProperty(MubertClient.BASE_URL_PROPERTY)
    }

    private fun viewModel(): AudioBrowserViewModel {
        val errors = MubertErrorMapper()
        // One client is shared by the remote loader and the download manager.
        val client = MubertClient(Interceptor { it.proceed(it.request()) })
        val remote = MubertTrackLoader(
            app, client, MubertApiConfig(generatedTracksAmount = 2), PlayMusicResponseMapper(errors, app),
            TrackResponseMapper(errors), TrackListMapper(errors), errors
        )
        // Every player call returns null, so previews make no sound and throw nothing unless a
        // primitive result is expected.
        val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediaPlayer::class.java)) { _, _, _ -> null } as MediaPlayer
        val holder = object : DraftHolder {
            val data = MutableLiveData<TrackData>()
            override fun observeDraft(): LiveData<TrackData> = data
            override fun setDraft(data: TrackData?) { this.data.value = data }
            override fun getDraft(): TrackData? = data.value
        }
        // isLoading returns a StateFlow fixed at true, so the model sees a connection from the
        // start; start and stop do nothing.
        val online = object : ContentLoader {
            override fun start() = Unit
            override fun stop() = Unit
            override fun isLoading(): StateFlow<Boolean> = MutableStateFlow(true)
        }
        // observeForever gives isConnected an active observer for the rest of the test, without
        // needing a lifecycle owner.
        return AudioBrowserViewModel(
            remote, DeviceTrackLoader(app, drafts, MediaDuration(false)), player,
            MubertDownloadManager(client, drafts, errors), holder, online,
            UriValidator { _, _ -> FileValidationResult.ACCEPTABLE }, TimeFormatter(), SourceMode.REMOTE_LOCAL
        ).also { vm -> vm.isConnected.observeForever { } }
    }

    /**
     * Checks up to 300 times with 50 ms sleeps (about 15 s), idling the main looper before each
     * check. It returns the first state that meets the condition; otherwise it fails with the last
     * state in the message.
     */
    private fun AudioBrowserViewModel.await(condition: (AudioBrowserState) -> Boolean): AudioBrowserState {
        repeat(300) {
            ShadowLooper.idleMainLooper()
            browserState.value?.takeIf(condition)?.let { return it }
            Thread.sleep(50)
        }
        error("state not reached: ${browserState.value}")
    }

    /**
     * The cast is unchecked, so call this only after await has seen Success; on any other status
     * it throws ClassCastException.
     */
    private fun AudioBrowserState.items() = (loadingStatus as TrackListState.Success).trackList

    @Test
    fun categoriesAreBrowsedAndARemoteTrackIsDownloadedIntoTheDraft() {
        val vm = viewModel()
        // The categories load with no call after construction: the first Success holds the three
        // groups.
        val groups = vm.await { it.loadingStatus is TrackListState.Success }.items()
        assertEquals(listOf("Calm", "Energy", "Electronic"), groups.map { (it as ChosenItem.Category).trackCategory.title })

        vm.onCategorySelected(groups[0] as ChosenItem.Category)
        // The size check is needed because the earlier Success with three groups would also pass
        // the status check alone. Ambient and Chill make 2.
        val channels = vm.await { it.loadingStatus is TrackListState.Success && it.items().size == 2 }.items()
        vm.onCategorySelected(channels[0] as ChosenItem.Category)
        // Waits until every item is a Track, so the channel list is not mistaken for the tracks.
        val tracks = vm.await { s -> s.loadingStatus is TrackListState.Success && s.items().all { it is ChosenItem.Track } }.items()
        assertEquals(listOf("Track 1", "Track 2"), tracks.map { (it as ChosenItem.Track).durationTrackData.title })

        vm.onTrackDownload(tracks[0] as ChosenItem.Track)
        // The download is expected to produce a LOCAL track titled channel, underscore, track
        // ("Ambient_Track 1"), stored as a non-empty file directly in the current draft's
        // directory.
        val downloaded = vm.await { it.downloadedTrack != null }.downloadedTrack!!
        assertEquals(StorageLocation.LOCAL, downloaded.source)
        assertEquals("Ambient_Track 1", downloaded.title)
        val file = File(downloaded.uri.path!!)
        assertEquals(drafts.observeCurrentDraft().value.dir, file.parentFile)
        assertTrue(file.length() > 0)
    }

    @Test
    fun aRetryAfterMoreThanTenOtherActionsLoadsAgain() {
        val vm = viewModel()
        val loaded = vm.await { it.loadingStatus is TrackListState.Success }
        // Each pause is recorded; eleven of them push the first load out of the remembered ten.
        repeat(11) { vm.onPause(); Thread.sleep(50) }
        vm.retryLastLoad()

        // The retry loads the categories anew.
        val reloaded = vm.await { it !== loaded && it.loadingStatus is TrackListState.Success }
        // The reload yields the same three groups as the first load.
        assertEquals(loaded.items(), reloaded.items())
    }

    @Test
    fun theBrowserShowsTheConnectionErrorWhenTheMusicServiceIsDown() {
        // The server is stopped before the model is built, so its very first category load fails.
        server.stop()
        val vm = viewModel()
        val state = vm.await { it.loadingStatus is TrackListState.Error }
        // The failure reaches the state as ConnectionError wrapped in TrackListState.Error.
        assertEquals(TrackListState.Error(AudioBrowserError.ConnectionError()), state.loadingStatus)
    }
}
