package com.fenriro.sdk.camera.viewmodel

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.android.sdk.camera.OverlayRenderer
import com.fenriro.sdk.R
import com.fenriro.sdk.ar.handler.PipAction
import com.fenriro.sdk.ar.handler.PipConfig
import com.fenriro.sdk.ar.handler.PipLayoutMode
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.pip.params.RecorderType
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.pip.ExoPlayerPiPSource
import com.fenriro.sdk.stubs.FFmpegTool
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Picture-in-picture from the host's PipConfig: the settings sheet switches the layout the camera renders with. */
@RunWith(RobolectricTestRunner::class)
class CameraPipRouteTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun pipSettingsSwitchTheLayoutTheCameraRendersAndTheVideoIsRecordedUnderIt() {
        CameraRoute.prepareDevice()
        val app = RuntimeEnvironment.getApplication()
        // The host's video, which the device's extractor and metadata reader know.
        val video = MediaFiles.video(app.filesDir, "pip.mp4", 3)

        // The host starts the SDK and opens the editor with its video and the PiP settings open.
        val host = Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get()
        val screen = openPipCamera(host, video, openSettings = true)
        val vm = CameraFragment.getViewModel(screen)
        // The host's video turns PiP on and caps the recording at its length.
        assertTrue(vm.isPipEnabled())
        assertEquals(3000L, vm.getMaxDurationMs())
        val sheet = screen.childFragmentManager.findFragmentByTag("PipSettings") as DialogFragment
        // Past the sheet's click debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The user picks the top-bottom layout, then swaps the tracks.
        val layouts = sheet.requireView().findViewById<RecyclerView>(R.id.pipSettingLayoutRecyclerView)
        CameraRoute.shown(layouts.getChildAt(1).findViewById<LinearLayout>(R.id.pipLayoutSettingParent)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val actions = sheet.requireView().findViewById<RecyclerView>(R.id.pipSettingActionsRecyclerView)
        CameraRoute.shown((0 until actions.childCount).map { actions.getChildAt(it) }
            .single { it.tag == PipAction.SwapVerticalAction }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.getPipLayouts().value!!.single { it.checked }.data is PipLayoutMode.TopBottom)

        // The render thread's overlay draws the camera in the lower half and the video above it.
        val canvas = Size(720, 1280)
        val overlayRenderer = overlayRenderer()
        fun centerY(type: RecorderType) = (overlayRenderer.field("scene") as PiPParamsComposition).params
            .firstOrNull { it.type == type }?.drawData?.invoke(canvas, Size(1920, 1080))?.rect?.centerY() ?: -1
        CameraRoute.waitUntil("camera below the video") {
            centerY(RecorderType.CAMERA) > canvas.height / 2 && centerY(RecorderType.EXTRA) < canvas.height / 2
        }

        // The overlay's PiP button opens the sheet again.
        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        val overlay = screen.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView)
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayPipBtn)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val again = screen.childFragmentManager.findFragmentByTag("PipSettings") as DialogFragment
        assertNotSame(sheet, again)
        again.dismiss()

        // One segment with the video under the camera; PiP mutes the microphone. The tap comes once the clip's
        // sound is set up and the clip is ready to play: the segment records it with the picture.
        assertEquals(true, vm.getMicMuted().value)
        waitUntilClipReady(overlayRenderer)
        // The screen's clock moves at a third of the real one (a loaded machine's); the clip's sound keeps real time.
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN)
        var waits = 0
        while ((vm.getRecordingProgress().value ?: 0) < 1500 && waits++ < 1500) {
            Thread.sleep(60)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        CameraRoute.waitUntil("segment") { vm.getRecordingSession().getVideos().size == 1 }
        val file = File(vm.getRecordingSession().getVideos().single().sourceUri.path!!)
        assertTrue("$file", file.length() > 0)
        assertEquals("aac", FFmpegTool.probe(file.path, "a", "codec_name")?.get("codec_name"))
        // The clip's sound plays into the segment as PCM in real time: as long as the picture (within a fifth,
        // however loaded the machine), and the clip's tone (a sine at 1/8 of full scale), not noise.
        fun seconds(stream: String) = FFmpegTool.probe(file.path, stream, "duration")!!.getValue("duration").toDouble()
        assertEquals("seconds of sound", seconds("v"), seconds("a"), seconds("v") / 5)
        val pcm = ByteBuffer.wrap(FFmpegTool.run("-i", file.path, "-vn", "-f", "s16le", "-ac", "1", "-")!!).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        assertEquals(32767 / 8 / Math.sqrt(2.0), Math.sqrt((0 until pcm.limit()).map { pcm[it].toDouble() * pcm[it] }.average()), 300.0)

        // Recorded until the camera stops at the clip's end, record tapped once more, Next: leaving ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN)
        CameraRoute.waitUntil("stopped at the clip's end") { vm.getRecordingSession().getVideos().size == 2 }
        CameraRoute.tapRecordThenNextAndLeave(vm, overlay, 1)
    }

    @Test
    fun aLaterPipSessionStartsTheClipAtItsOwnRecordedTotal() {
        CameraRoute.prepareDevice()
        val app = RuntimeEnvironment.getApplication()
        val video = MediaFiles.video(app.filesDir, "pip.mp4", 3)
        val host = Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get()
        fun openCamera(discardDraft: Boolean = false): Pair<CameraViewModel, CameraOverlayView> {
            val screen = openPipCamera(host, video, discardDraft = discardDraft)
            return CameraFragment.getViewModel(screen) to screen.requireView().findViewById(R.id.cameraOverlayView)
        }

        // A first session records 2 s of the 3 s clip, and the camera is left.
        val (first, firstOverlay) = openCamera()
        CameraRoute.recordSegment(first, firstOverlay, 1, 2000)
        CameraRoute.leave()

        // The camera opened again on a new session starts the clip at its own total, 0: the clip's sound lasts as
        // long as the picture.
        val (vm, overlay) = openCamera(discardDraft = true)
        CameraRoute.recordSegment(vm, overlay, 1, 1500)
        val file = vm.getRecordingSession().getVideos().single().sourceUri.path!!
        fun seconds(stream: String) = FFmpegTool.probe(file, stream, "duration")!!.getValue("duration").toDouble()
        assertEquals("seconds of sound", seconds("v"), seconds("a"), seconds("v") / 5)
    }

    @Test
    fun aSegmentTappedASecondAfterTheLastStopCarriesTheClipsSound() {
        CameraRoute.prepareDevice()
        val app = RuntimeEnvironment.getApplication()
        val video = MediaFiles.video(app.filesDir, "pip.mp4", 6)
        val screen = openPipCamera(Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get(), video)
        val vm = CameraFragment.getViewModel(screen)
        val overlay = screen.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView)

        // A first segment of 3 s, at whose end the clip's player seeks (the clip decoded again from its key frame at
        // its start). The screen's clock moves at a third of the real one (a loaded machine's); a second segment is
        // tapped a second after the stop and recorded for a second of the ring: the clip's sound lasts at least 0.9
        // of its picture.
        CameraRoute.recordSegment(vm, overlay, 1, 3000)
        fun slowTick() { Thread.sleep(40); CameraRoute.tick() }
        repeat(17) { slowTick() }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN)
        var waits = 0
        while ((vm.getRecordingProgress().value ?: 0) < 1000 && waits++ < 1500) slowTick()
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        CameraRoute.waitUntil("segment 2") { vm.getRecordingSession().getVideos().size == 2 }
        val file = vm.getRecordingSession().getVideos()[1].sourceUri.path!!
        fun seconds(stream: String) = FFmpegTool.probe(file, stream, "duration")!!.getValue("duration").toDouble()
        assertTrue("${seconds("a")} s of sound for ${seconds("v")} s", seconds("a") >= 0.9 * seconds("v"))
    }

    /**
     * The camera screen that [host] opens with [video] as its PiP clip (the settings sheet open if asked, a left
     * draft discarded if asked), once the camera is open and, unless the sheet is open, the clip ready.
     */
    private fun openPipCamera(host: StartExample.HostActivity, video: File, openSettings: Boolean = false, discardDraft: Boolean = false): CameraFragment {
        val activity = StartExample.run(host = host) {
            VideoCreationActivity.newIntent(host, PipConfig(Uri.fromFile(video), openSettings), null, null)
        } as VideoCreationActivity
        if (discardDraft) {
            fun alert() = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.view
            CameraRoute.waitUntil("Restore draft?") { alert() != null }
            // Past the alert's click debounce.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            CameraRoute.shown(alert()!!.findViewById<TextView>(com.fenriro.sdk.core.ui.R.id.alertNegativeButton), word = true).performClick()
        }
        CameraRoute.waitUntil("camera screen") { activity.getTopFragment() is CameraFragment }
        val screen = activity.getTopFragment() as CameraFragment
        CameraRoute.waitUntil("camera opened") { CameraFragment.getViewModel(screen).getDebugMessages().value == "0" }
        if (!openSettings) waitUntilClipReady(overlayRenderer())
        return screen
    }

    private fun overlayRenderer() = GlobalContext.get().get<CameraApi>().field("renderThread")!!.field("audioSource") as OverlayRenderer

    /**
     * Waits until the host's clip is ready to play with its sound set up. Its player runs on the screen's clock, so
     * on a loaded machine it may still be buffering when its sound is set up; a tap then would start the picture
     * without the sound.
     */
    private fun waitUntilClipReady(overlayRenderer: OverlayRenderer) {
        val player = (overlayRenderer.field("sources") as List<*>).map { it!!.field("source") }
            .filterIsInstance<ExoPlayerPiPSource>().single().field("player") as ExoPlayer
        fun ready() = FutureTask { player.playbackState == Player.STATE_READY }
            .also { Handler(player.applicationLooper).post(it) }.get(5, TimeUnit.SECONDS)
        CameraRoute.waitUntil("the clip ready with its sound") { overlayRenderer.outputItems.isNotEmpty() && ready() }
    }
}
