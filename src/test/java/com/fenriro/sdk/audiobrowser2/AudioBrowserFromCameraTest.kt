package com.fenriro.sdk.audiobrowser2

import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.R
import com.fenriro.sdk.audiobrowser.DeviceTrackLoaderTest
import com.fenriro.sdk.audiobrowser.InternetConnectionManager
import com.fenriro.sdk.audiobrowser.mubert.MubertClient
import com.fenriro.sdk.camera.viewmodel.CameraFragment
import com.fenriro.sdk.camera.viewmodel.CameraRoute
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.RecordingProgressView
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.shown
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.media.firstChannel
import com.fenriro.sdk.media.pitch
import com.fenriro.sdk.ve.flow.FlowScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import stubs.mubert.MubertStubServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AudioBrowserFromCameraTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MubertStubServer().start()
    // The connection probe's stand-in: a port on this machine that accepts.
    private val probe = ServerSocket(0, 1, InetAddress.getLoopbackAddress())

    @Before
    fun setUp() {
        System.setProperty(MubertClient.BASE_URL_PROPERTY, server.baseUrl)
        System.setProperty(InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY, "127.0.0.1:${probe.localPort}")
    }

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        runCatching { server.stop() }
        probe.close()
        System.clearProperty(MubertClient.BASE_URL_PROPERTY)
        System.clearProperty(InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY)
    }

    /** Opens the camera from the start, presses its music button and brings the network up. */
    private fun openBrowserFromCamera(): Pair<CameraFragment, AudioBrowserFragment> {
        FlowStart.start()
        val camera = FlowStart.open(FlowScreen.CAMERA).fragment("CameraFragment") as CameraFragment
        CameraRoute.shown(camera.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView).getMusicIconView()).performClick()
        val sheet = FlowStart.waitFor("audio browser") {
            camera.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet")?.takeIf { it.isResumed } as AudioBrowserFragment?
        }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        // The reachability probe runs in the background; a category opens only once it has passed.
        FlowStart.waitFor("connection") { sheet.getViewModel<AudioBrowserViewModel>().isConnected.value?.takeIf { it } }
        return camera to sheet
    }

    /** The list's rows once their [id] texts begin with [names]. */
    private fun RecyclerView.itemsNamed(id: Int, vararg names: String): List<View> = FlowStart.waitFor(names.joinToString()) {
        val views = (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
        views.takeIf { v -> v.mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }.take(names.size) == names.toList() }
    }

    private fun View.click() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        performClick()
    }

    @Test
    fun aTrackOfTheMusicServiceIsBrowsedDownloadedAndGoesToTheCamera() {
        val (camera, sheet) = openBrowserFromCamera()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.audioBrowserTrackList)

        list.itemsNamed(R.id.categoryName, "Calm", "Energy", "Electronic")[0].click()
        list.itemsNamed(R.id.categoryName, "Ambient", "Chill")[0].click()
        // Track 1's preview sounds: the service's mp3 (a 440 Hz tone), decoded, is written to the sound output.
        val heard = AtomicBoolean()
        ShadowAudioTrack.addAudioDataListener { _, data, format ->
            val first = firstChannel(data, format)
            if (first.size > 500 && pitch(first, format.sampleRate) in 400..480) heard.set(true)
        }
        list.itemsNamed(R.id.trackName, "Track 1")[0].click()
        FlowStart.waitFor("sound of the preview") { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); heard.get().takeIf { it } }
        val track = list.itemsNamed(R.id.trackName, "Track 1")[0]
        // The device reads the downloaded file itself: the camera takes it only if it lasts the 3 s it needs.
        track.findViewById<View>(R.id.trackUseBtn).shown().click()

        val picked = FlowStart.waitFor("picked track") { camera.viewModel.getSelectedTrack() }
        assertEquals("Ambient_Track 1", picked.title)
        FlowStart.waitFor("closed browser") { sheet.takeIf { it.isRemoving || !it.isAdded } }
    }

    @Test
    fun afterAPreviewIsStoppedTheNextTappedTrackPlays() {
        val (_, sheet) = openBrowserFromCamera()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.audioBrowserTrackList)
        list.itemsNamed(R.id.categoryName, "Calm", "Energy", "Electronic")[0].click()
        list.itemsNamed(R.id.categoryName, "Ambient", "Chill")[0].click()
        // The pitch last written to the sound output: Track 1 is the service's 440 Hz tone, Track 2 its 660 Hz one.
        val lastHz = AtomicInteger()
        ShadowAudioTrack.addAudioDataListener { _, data, format ->
            val first = firstChannel(data, format)
            if (first.size > 500) lastHz.set(pitch(first, format.sampleRate))
        }
        fun heard(hz: IntRange) = FlowStart.waitFor("$hz Hz") { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); lastHz.get().takeIf { it in hz } }
        list.itemsNamed(R.id.trackName, "Track 1")[0].click()
        heard(400..480)
        // Tapped again, Track 1 stops; Track 2 then plays (before the mend its player stood unprepared, silent at 0).
        list.itemsNamed(R.id.trackName, "Track 1")[0].click()
        list.itemsNamed(R.id.trackName, "Track 1", "Track 2")[1].click()
        heard(600..720)
    }

    /** The user's own track of [seconds] (the draft's audio folder), used from the browser's library: the camera records up to its length. */
    private fun useOwnTrack(seconds: Double): CameraFragment {
        val (camera, sheet) = openBrowserFromCamera()
        sheet.requireView().findViewById<RecyclerView>(R.id.audioBrowserTrackList).itemsNamed(R.id.categoryName, "Calm", "Energy", "Electronic")
        val audioDir = GlobalContext.get().get<DraftRepository>().createStorage(null).audioDirectory.apply { mkdirs() }
        MediaFiles.sine(audioDir, "own.m4a", seconds, frequency = 1480)
        sheet.requireView().findViewById<View>(R.id.audioBrowserLibraryView).shown(word = true).click()
        sheet.requireView().findViewById<RecyclerView>(R.id.audioBrowserTrackList).itemsNamed(R.id.trackName, "own")[0]
            .findViewById<View>(R.id.trackUseBtn).shown().click()
        FlowStart.waitFor("picked track") { camera.viewModel.getSelectedTrack() }
        return camera
    }

    @Test
    fun theCamerasStripIsOnTheScaleOfTheTrackPickedInItsBrowser() {
        val camera = useOwnTrack(10.0)

        // Two segments (1.8 s, 2.5 s), with the screen's clock held as the camera route records: each strip entry is its share
        // of the strip's width over the track's 10 s (before the mend, over the 60 s without a track).
        CameraRoute.prepareDevice()
        val overlay = camera.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView)
        listOf(1800, 2500).forEachIndexed { i, ms -> CameraRoute.recordSegment(camera.viewModel, overlay, i + 1, ms) }
        val strip = overlay.findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView)
        CameraRoute.waitUntil("two entries laid out") { strip.children.count { it is RecordingProgressView } == 2 && !strip.isLayoutRequested }
        val widths = strip.children.filterIsInstance<RecordingProgressView>().map { it.width.toDouble() }.toList()
        camera.viewModel.getRecordingSession().getVideos().zip(widths).forEach { (video, width) ->
            assertEquals("$widths", strip.width * video.durationMs / 10_000.0, width, 4.0)
        }
    }

    @Test
    fun aRecordTapAfterTheTracksTimeIsUsedUpRecordsNothingAndTheControlsStay() {
        val camera = useOwnTrack(4.0)
        CameraRoute.prepareDevice()
        val overlay = camera.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView)
        val videos = camera.viewModel.getRecordingSession()
        // Record tapped: the recording stops by itself at the track's end.
        CameraRoute.waitUntil("camera open") { camera.viewModel.getCameraOpened().value == true }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        CameraRoute.waitUntil("stopped at the track's end") { videos.getVideos().size == 1 && camera.viewModel.getRecordingState().value == false }
        // Tapped again with no room for one more clip: nothing is recorded, and the controls stay.
        repeat(25) { CameraRoute.tick() }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        repeat(100) { CameraRoute.tick() }
        assertEquals(1, videos.getVideos().size)
        for (id in listOf(R.id.cameraOverlayCloseView, R.id.cameraOverlayDeleteLastBtn, R.id.cameraOverlayTimeLineRecorderView)) {
            overlay.findViewById<View>(id).shown()
        }
    }

    @Test
    fun theBrowserShowsTheOfflineStateWhenTheMusicServiceIsDown() {
        server.stop()
        val (_, sheet) = openBrowserFromCamera()
        // The offline state once its retry button is back (a retry started when the network came up hides it meanwhile).
        FlowStart.waitFor("offline state") {
            sheet.requireView().findViewById<View>(R.id.audioBrowserConnectionErrorBtn).takeIf { it.isShown }
        }.shown()
    }

    @Test
    fun theLibraryListsTheMusicOfTheDeviceAndOfTheDraft() {
        val (_, sheet) = openBrowserFromCamera()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.audioBrowserTrackList)
        list.itemsNamed(R.id.categoryName, "Calm", "Energy", "Electronic")
        // The device's music (MediaStore, filled by the stand-in provider) and a file in the draft's audio folder.
        Robolectric.setupContentProvider(DeviceTrackLoaderTest.FakeAudioStore::class.java, MediaStore.AUTHORITY)
        val audioDir = GlobalContext.get().get<DraftRepository>().createStorage(null).audioDirectory.apply { mkdirs() }
        val voice = File(audioDir, "voice.mp3").apply { writeBytes(ByteArray(1)) }
        // The voice lasts 1 s, less than the camera's 3 s.
        for ((path, us) in listOf(voice.path to 1_000_000L, "/music/beat.mp3" to 5_000_000L)) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 1)
                .apply { setLong(MediaFormat.KEY_DURATION, us) }, ByteArray(0))
        }

        listOf(R.id.audioBrowserCloseView, R.id.audioBrowserLibraryView).map { sheet.requireView().findViewById<View>(it).shown(word = true) }.last().click()
        val voiceRow = list.itemsNamed(R.id.trackName, "voice", "beat.mp3")[0]
        // The too short voice shows its error picture.
        FlowStart.waitFor("error picture") { voiceRow.findViewById<View>(R.id.trackErrorImage).takeIf { it.visibility == View.VISIBLE } }
        ShadowLooper.idleMainLooper()
        voiceRow.findViewById<View>(R.id.trackErrorImage).shown()
    }
}
