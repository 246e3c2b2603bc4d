package com.fenriro.sdk.camera.viewmodel

import com.fenriro.sdk.gallery.FlowStart
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.R
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.stubs.FFmpegTool
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowStatFs
import stubs.camera.ShadowCameraDevice
import stubs.camera.ShadowEncoderSurface
import stubs.camera.ShadowMicrophone

/** The camera screen as the host opens it, recording through the whole pipeline down to the files. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [
        ShadowCameraDevice.PreviewSurfaceView::class, ShadowCameraDevice.CaptureSession::class,
        ShadowCameraDevice.Frame::class, ShadowEncoderSurface.Codec::class, ShadowEncoderSurface.Egl::class,
        ShadowEncoderSurface.Presentation::class, ShadowMicrophone::class
    ]
)
class CameraRecordingRouteTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    /** 20 ms pass: the screen's clock moves with the real one, which the camera and encoder threads run on. */
    private fun tick() {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun waitUntil(what: String, done: () -> Boolean) {
        var waits = 0
        while (!done() && waits++ < 500) tick()
        assertTrue(what, done())
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun device() {
        TestLicense.place()
        FlowStart.prepareDevice()
        // The device: a back camera and about 1 GB free.
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", back)
        ShadowStatFs.registerStats(app.filesDir, 250_000, 250_000, 250_000)
        // The screen's clock runs only when the test moves it: the record button's ring, timed
        // to the minute left, would otherwise run to its end at once and end the recording.
        ShadowChoreographer.setPaused(true)
    }

    private lateinit var activity: VideoCreationActivity
    private lateinit var vm: CameraViewModel
    private lateinit var overlay: CameraOverlayView

    /** The host opens the editor; it starts at the camera. */
    private fun openCamera() {
        device()
        activity = StartExample.run() as VideoCreationActivity
        waitUntil("camera screen") { activity.getTopFragment() is CameraFragment }
        val screen = activity.getTopFragment() as CameraFragment
        vm = CameraFragment.getViewModel(screen)
        overlay = screen.requireView().findViewById(R.id.cameraOverlayView)
    }

    private fun press(vararg actions: Int) = actions.forEach {
        overlay.findViewById<FrameLayout>(R.id.cameraOverlayRecordButtonContainer).getChildAt(0)
            .dispatchTouchEvent(MotionEvent.obtain(0L, 0L, it, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Records one segment: frames reach the file (a stop before the first one cancels the segment), then a while longer. */
    private fun recordSegment(segment: Int) {
        press(MotionEvent.ACTION_DOWN)
        waitUntil("recording $segment") { (vm.getRecordingProgress().value ?: 0) > 0 }
        repeat(10) { tick() }
        press(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        waitUntil("segment $segment") { vm.getRecordingSession().getVideos().size == segment }
    }

    @Test
    fun twoSegmentsAreRecordedTheLastIsDeletedAndDoneOpensTheNextScreen() {
        openCamera()
        // Video only: the microphone muted. Then past the buttons' click debounce.
        overlay.findViewCached<View>(R.id.cameraOverlayMuteMicBtn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The window's surface is made, the render thread starts and the camera reports the id it opened.
        waitUntil("camera opened") { vm.getDebugMessages().value == "0" }

        for (segment in 1..2) {
            recordSegment(segment)
            // The record button's return to idle is animated.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        val files = vm.getRecordingSession().getVideos().map { File(it.sourceUri.path!!) }
        assertNotEquals(files[0], files[1])
        files.forEach { assertTrue("$it", it.length() > 0) }
        assertTrue(vm.getRecordingSession().getVideos().all { it.durationMs > 0 })

        overlay.findViewCached<View>(R.id.cameraOverlayDeleteLastBtn).performClick()
        assertEquals(listOf(files[0]), vm.getRecordingSession().getVideos().map { File(it.sourceUri.path!!) })

        // Done: the segment goes on to the trimmer when the camera is set to capture, else to the editor.
        overlay.findViewCached<View>(R.id.cameraOverlayNextBtn).performClick()
        val next = if (vm.isCaptureEnabled()) "VideoTrimmerFragment" else "EditorFragment"
        waitUntil("${activity.supportFragmentManager.fragments}") { activity.getTopFragment()?.tag == next }
    }

    @Test
    fun aSegmentRecordedWithTheMicrophoneOnHasAnAudioTrack() {
        openCamera()
        waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        recordSegment(1)
        val file = vm.getRecordingSession().getVideos()[0].sourceUri.path!!
        assertEquals("aac", FFmpegTool.probe(file, "a", "codec_name")!!["codec_name"])
    }
}
