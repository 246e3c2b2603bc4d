package com.fenriro.sdk.camera.viewmodel

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.editor.track.MusicEditorViewModel
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.R
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView
import com.fenriro.sdk.cameraui.ui.widget.RecordingProgressView
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.ui.EffectsAdapter
import com.fenriro.sdk.core.ui.ScaleFactor
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.media.firstChannel
import com.fenriro.sdk.media.pitch
import com.fenriro.sdk.stubs.FFmpegTool
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowChoreographer

/** The camera screen as the host opens it, recording through the whole pipeline down to the files. */
@RunWith(RobolectricTestRunner::class)
class CameraRecordingRouteTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    private lateinit var activity: VideoCreationActivity
    private lateinit var vm: CameraViewModel
    private lateinit var overlay: CameraOverlayView

    /** The host opens the editor; it starts at the camera. [opened]: the host's part before the editor opens. */
    private fun openCamera(opened: (Intent) -> Intent = { it }) {
        CameraRoute.prepareDevice()
        activity = StartExample.run(opened = opened) as VideoCreationActivity
        CameraRoute.waitUntil("camera screen") { activity.getTopFragment() is CameraFragment }
        val screen = activity.getTopFragment() as CameraFragment
        vm = CameraFragment.getViewModel(screen)
        overlay = screen.requireView().findViewById(R.id.cameraOverlayView)
        CameraRoute.waitUntil("camera screen laid out") { overlay.isLaidOut }
    }

    @Test
    fun twoSegmentsAreRecordedTheLastIsDeletedAndDoneOpensTheNextScreen() {
        openCamera()
        // Video only: the microphone muted. Then past the buttons' click debounce.
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayMuteMicBtn)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The window's surface is made, the render thread starts and the camera reports the id it opened.
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }

        for (segment in 1..2) {
            CameraRoute.recordSegment(vm, overlay, segment)
            // The record button's return to idle is animated.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        val files = vm.getRecordingSession().getVideos().map { File(it.sourceUri.path!!) }
        assertNotEquals(files[0], files[1])
        // The recorded-time strip shows one entry per segment.
        val strip = CameraRoute.shown(overlay.findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView))
        fun entries() = strip.children.filterIsInstance<RecordingProgressView>().toList()
        CameraRoute.waitUntil("two entries on ${strip.childCount}") { entries().size == 2 }
        strip.measure(View.MeasureSpec.makeMeasureSpec(strip.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(strip.height, View.MeasureSpec.EXACTLY))
        assertTrue(entries().all { it.measuredWidth > 0 })
        files.forEach { assertTrue("$it", it.length() > 0) }
        assertTrue(vm.getRecordingSession().getVideos().all { it.durationMs > 0 })

        // Delete last shows once the overlay has taken the saved segment (on the main looper, after the session has it).
        val deleteLast = overlay.findViewCached<View>(R.id.cameraOverlayDeleteLastBtn)
        CameraRoute.waitUntil("delete last shown") { deleteLast.isShown }
        CameraRoute.shown(deleteLast, word = true).performClick()
        assertEquals(listOf(files[0]), vm.getRecordingSession().getVideos().map { File(it.sourceUri.path!!) })
        assertEquals(1, entries().size)

        // Done: the segment goes on to the trimmer when the camera is set to capture, else to the editor.
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayNextBtn)).performClick()
        val next = if (vm.isCaptureEnabled()) "VideoTrimmerFragment" else "EditorFragment"
        CameraRoute.waitUntil("${activity.supportFragmentManager.fragments}") { activity.getTopFragment()?.tag == next }
    }

    @Test
    fun theTrackThatTheCameraRecordsToPlaysInTheEditorAfterTheTrimmerAndTheMusicEditorListsIt() {
        // The host hands the camera a 10 s track (660 Hz): the camera mutes the microphone and plays it as it records.
        val song = MediaFiles.sine(RuntimeEnvironment.getApplication().filesDir, "song.m4a", 10.0, frequency = 660)
        openCamera { it.putExtra("EXTRA_AUDIO_TRACK_DATA", TrackData(UUID.randomUUID(), "Song", Uri.fromFile(song))) }
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" && vm.getSelectedTrack() != null }
        for (segment in 1..2) CameraRoute.recordSegment(vm, overlay, segment, 1000)
        // Next, the trimmer's Done: the editor.
        ShadowChoreographer.setPaused(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayNextBtn)).performClick()
        val trimmer = FlowStart.waitFor("trimmer") { activity.getTopFragment()?.takeIf { it.tag == "VideoTrimmerFragment" && it.isResumed } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(trimmer.requireView().findViewById<View>(R.id.trimmerActionDoneButton)).performClick()
        FlowStart.waitFor("editor") { activity.getTopFragment()?.takeIf { it.tag == "EditorFragment" && it.isResumed } }

        // The editor's preview plays the track: 2 s of sound at its pitch (by the zero crossings of each write's first
        // channel) reach the sound output (without the mend only some last writes of the screens before came, a quarter of a second).
        val heardMs = AtomicInteger()
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, format ->
            val first = firstChannel(data, format)
            if ((first.maxOfOrNull { abs(it) } ?: 0) > 1000 && pitch(first, format.sampleRate) in 600..720) heardMs.addAndGet(first.size * 1000 / format.sampleRate)
        }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            FlowStart.waitFor("2 s of the track's sound") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                heardMs.get().takeIf { it >= 2000 }
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
        // The music editor lists it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(activity.findViewById<View>(com.fenriro.sdk.editor.R.id.editorMusicBtn)).performClick()
        FlowStart.waitFor("music editor") { activity.getTopFragment()?.takeIf { it.tag == "MusicEditorFragment" && it.isResumed } }
        assertEquals(listOf("Song"), activity.getViewModel<MusicEditorViewModel>().musicEffects.value!!.map { it.sourceTitle })
    }

    @Test
    fun aSegmentRecordedWithTheMicrophoneOnHasAnAudioTrack() {
        openCamera()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        CameraRoute.recordSegment(vm, overlay, 1)
        val file = vm.getRecordingSession().getVideos()[0].sourceUri.path!!
        val sound = FFmpegTool.probe(file, "a", "codec_name,duration")!!
        assertEquals("aac", sound["codec_name"])
        // The sound lasts as long as the picture.
        val picture = FFmpegTool.probe(file, "v", "duration")!!["duration"]!!.toDouble()
        assertEquals(picture, sound["duration"]!!.toDouble(), 0.1)
    }

    @Test
    fun atTwiceTheSpeedEachSegmentEndsAtItsStopTap() {
        openCamera()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The speed button opens the picker; 2x is picked.
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlaySpeedBtn)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = overlay.findViewCached<ItemPickerView>(R.id.cameraOverlaySpeedPickerView)
        val twice = CameraRoute.shown((0 until picker.childCount).map { picker.getChildAt(it) }.single { it.tag == PlaybackSpeed.X2 })
        picker.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN,
            twice.left + twice.width / 2f, twice.top + twice.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScaleFactor.X2, vm.getSpeed())

        // A segment, then a shorter one (longer than the shortest a segment may be): each ends at its stop tap,
        // its session entry and its file as long as the ring showed then.
        for ((segment, ringMs) in listOf(1 to 2400, 2 to 1600)) {
            val ring = CameraRoute.recordSegment(vm, overlay, segment, ringMs)
            val entry = vm.getRecordingSession().getVideos()[segment - 1]
            val picture = FFmpegTool.probe(entry.sourceUri.path!!, "v", "duration")!!["duration"]!!.toDouble()
            assertEquals("entry of segment $segment", ring.toDouble(), entry.durationMs.toDouble(), 300.0)
            assertEquals("file of segment $segment", ring / 1000.0, picture, 0.3)
            // The record button's return to idle is animated.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }

    @Test
    fun aHeldPressRecordsWhileHeldAndStopsOnRelease() {
        openCamera()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN)
        CameraRoute.waitUntil("held 1.7 s") { (vm.getRecordingProgress().value ?: 0) >= 1700 }
        assertTrue(vm.getRecordingState().value == true)
        CameraRoute.press(overlay, MotionEvent.ACTION_UP)
        CameraRoute.waitUntil("stopped on release") { vm.getRecordingSession().getVideos().size == 1 }
        assertEquals(1700.0, vm.getRecordingSession().getVideos().single().durationMs.toDouble(), 400.0)
    }

    @Test
    fun aHeldPressReleasedBeforeTheCameraBeginsRecordingLeavesTheControlsShown() {
        openCamera()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The camera's start is held past the release (its start thread kept busy), and the screen, busy as on the first
        // press after a start, draws no frame through the 0.7 s hold.
        val renderThread = GlobalContext.get().get<CameraApi>().field("renderThread")!!
        val held = CountDownLatch(1)
        (renderThread.field("startThread") as Handler).post { held.await(10, TimeUnit.SECONDS) }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN)
        Thread.sleep(700)
        CameraRoute.press(overlay, MotionEvent.ACTION_UP)
        repeat(25) { CameraRoute.tick() }
        held.countDown()
        CameraRoute.waitUntil("the late start stopped") { "${renderThread.field("recordState")}" == "NO_RECORDING" }
        repeat(50) { CameraRoute.tick() }

        // No segment is kept, and the controls show as after any stop.
        assertTrue(vm.getRecordingSession().getVideos().isEmpty())
        val controls = listOf(R.id.cameraOverlayCloseView, R.id.cameraOverlaySwitchBtn, R.id.cameraOverlaySpeedBtn,
            R.id.cameraOverlayColorEffectsBtn, R.id.cameraOverlayGalleryBtn).map { overlay.findViewCached<View>(it) } + overlay.getMusicIconView()
        fun alpha(view: View): Float = view.alpha * ((view.parent as? View)?.let { alpha(it) } ?: 1f)
        controls.forEach { assertEquals(1f, alpha(CameraRoute.shown(it))) }
    }

    @Test
    fun theOverlayOffersWhatTheCameraHasAndAPickedColourFilterIsDrawn() {
        openCamera()
        // The camera offers no timer modes: no timer button.
        assertFalse(overlay.findViewCached<View>(R.id.cameraOverlayTimerBtn).isVisible)
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The colour button opens the bundled colour filters; Warm is picked.
        overlay.findViewCached<View>(R.id.cameraOverlayColorEffectsBtn).performClick()
        val filters = overlay.findViewCached<RecyclerView>(R.id.cameraEffectsRv)
        CameraRoute.waitUntil("colour filters") {
            (filters.adapter as EffectsAdapter).currentList.map { it.arEffect.name } == listOf("", "Cool", "Warm")
        }
        filters.measure(0, 0)
        filters.layout(0, 0, 1000, 200)
        (0 until filters.childCount).map { filters.getChildAt(it) }
            .single { (it.tag as CheckableArEffect).arEffect.name == "Warm" }.performClick()
        // The render thread draws the camera's frames through the Warm table.
        val renderThread = GlobalContext.get().get<CameraApi>().field("renderThread")!!
        CameraRoute.waitUntil("warm drawn") { renderThread.field("lutEffect")!!.field("lut") != null }
        assertTrue("${renderThread.field("lutPath")}".endsWith("/warm.png"))
        // The colour button shows that a filter is on.
        CameraRoute.waitUntil("colour button on") { overlay.findViewCached<View>(R.id.cameraOverlayColorEffectsBtn).isActivated }

        // A tap on the picture outside the panel closes the panel, not the editor.
        val panel = overlay.findViewCached<View>(R.id.cameraEffectsParentView)
        tapWindow(overlay.width / 2f, overlay.height / 2f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.isFinishing)
        assertEquals(CameraMode.NORMAL, vm.getModeLiveData().value)
        CameraRoute.waitUntil("panel closed") { !panel.isShown }

        // The speed picker shows 1x selected and no other speed as selected.
        val speed = CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlaySpeedBtn))
        speed.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val picker = CameraRoute.shown(overlay.findViewCached<ViewGroup>(R.id.cameraOverlaySpeedPickerView))
        val speeds = picker.children.toList()
        assertEquals(listOf(false, true, false, false), speeds.map { it.isSelected })
        assertEquals(listOf(false, true, false, false), speeds.map { it.isSelected || it.background?.current != null })
        // A second tap on Speed closes the picker; Close with the picker open closes the picker, not the editor.
        speed.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(picker.isShown)
        speed.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayCloseView)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.isFinishing)
        assertFalse(picker.isShown)
    }

    @Test
    fun theTimerButtonOpensTheHandsFreeSheetWhoseStartRecordsUntilTheNextTap() {
        // A host that offers timer modes (the SDK's own source offers none, so no timer button).
        val modes = listOf(TimerEntry(0, R.drawable.ic_default), TimerEntry(3_000, R.drawable.ic_default))
        openCamera { intent ->
            loadKoinModules(module(override = true) {
                factory<CameraModeSource> { object : CameraModeSource { override fun getAvailableModes() = modes } }
            })
            intent
        }
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayMuteMicBtn)).performClick()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The timer button opens the hands-free sheet: its timer row, "Stop at" (off) and Start.
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayTimerBtn)).performClick()
        val screen = activity.getTopFragment() as CameraFragment
        CameraRoute.waitUntil("hands-free sheet") { screen.childFragmentManager.findFragmentByTag("HandsFreeDialog")?.isResumed == true }
        val sheet = screen.childFragmentManager.findFragmentByTag("HandsFreeDialog")!!.requireView()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(modes.size, CameraRoute.shown(sheet.findViewById<ViewGroup>(R.id.handsFreeTimerItemsParent)).childCount)
        assertFalse(CameraRoute.shown(sheet.findViewById<SwitchCompat>(R.id.handsFreeTimelineEnableSwitch)).isChecked)
        CameraRoute.shown(sheet.findViewById<View>(R.id.handsFreeRecordButton)).performClick()

        // Start records without a finger on the button, until the next tap on it.
        CameraRoute.waitUntil("recorded 2 s") { (vm.getRecordingProgress().value ?: 0) >= 2_000 }
        assertTrue(vm.getRecordingState().value == true)
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        CameraRoute.waitUntil("segment saved") { vm.getRecordingSession().getVideos().size == 1 }
        assertTrue(vm.getRecordingSession().getVideos()[0].durationMs >= 2_000)
    }

    @Test
    fun closingTheEditorEndsTheRenderThreadThroughItsExit() {
        CameraRoute.prepareDevice(faceAr = true)
        VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        val activity = FlowStart.open(FlowScreen.CAMERA)
        CameraRoute.waitUntil("camera screen") { activity.getTopFragment() is CameraFragment }
        vm = CameraFragment.getViewModel(activity.getTopFragment() as CameraFragment)
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        val renderThread = GlobalContext.get().get<CameraApi>().field("renderThread") as Thread

        FlowStart.close(activity)
        renderThread.join(5000)
        // Its exit ends the camera thread that it started.
        assertFalse((renderThread.field("cameraThread") as Thread).isAlive)
    }

    @Test
    fun recordTapsAtTheMaximumLengthThenNextAndLeavingTheCameraEnds() {
        openCamera()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        CameraRoute.waitUntil("camera open") { vm.getCameraOpened().value == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Recorded until a second short of the host's maximum length (a minute), stopped, and record tapped again
        // 300 ms later, while the long segment's file is still being written: that segment is kept.
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN)
        var waits = 0
        while ((vm.getRecordingProgress().value ?: 0) < 59_000 && waits++ < 5000) CameraRoute.tick()
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        repeat(15) { CameraRoute.tick() }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        CameraRoute.waitUntil("first segment kept") { vm.getRecordingSession().getVideos().isNotEmpty() }
        // Record tapped three times more; each time the maximum length ends the recording at once.
        CameraRoute.tapRecordThenNextAndLeave(vm, overlay, 3)
    }

    @Test
    fun aSegmentRecordingWhenTheAppGoesToTheBackgroundIsKept() {
        openCamera()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        CameraRoute.waitUntil("camera open") { vm.getCameraOpened().value == true }
        CameraRoute.press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        CameraRoute.waitUntil("recording") { (vm.getRecordingProgress().value ?: 0) > 0 }
        repeat(10) { CameraRoute.tick() }

        // Home: the activity pauses and stops, and its window's surface goes, as on a device.
        StartExample.shown!!.pause().stop()
        val holder = shadowOf(activity.getTopFragment()!!.requireView().findViewById<SurfaceView>(R.id.cameraSurfaceView)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
        CameraRoute.waitUntil("segment kept") { vm.getRecordingSession().getVideos().size == 1 }
    }

    @Test
    fun closedSoonAfterAStopTheRestoredDraftBringsItsSegmentBackToTheCameraAndNextToTheTrimmer() {
        openCamera()
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        CameraRoute.recordSegment(vm, overlay, 1, 1000)
        val recorded = File(vm.getRecordingSession().getVideos()[0].sourceUri.path!!).name
        fun widths(camera: CameraOverlayView) = camera.findViewCached<TimeLineRecorderView>(R.id.cameraOverlayTimeLineRecorderView).let { strip ->
            CameraRoute.waitUntil("strip entry laid out") { strip.children.count { it is RecordingProgressView } == 1 && strip.isLaidOut && !strip.isLayoutRequested }
            strip.children.filterIsInstance<RecordingProgressView>().map { it.width }.toList()
        }
        val shown = widths(overlay)
        assertTrue(overlay.findViewCached<View>(R.id.cameraOverlayNextBtn).isActivated)
        // Close a second after the stop; the system ends the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(overlay.findViewCached<View>(R.id.cameraOverlayCloseView)).performClick()
        CameraRoute.leave()

        // The next start asks "Restore draft?": Restore.
        val again = StartExample.run() as VideoCreationActivity
        // The alert once it is laid out in its window (its view comes before the dialog shows it).
        CameraRoute.waitUntil("restore alert") { again.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view?.let { it.isAttachedToWindow && it.width > 0 } == true }
        val alert = again.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment")!!.requireView()
        CameraRoute.shown(alert.findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton), word = true).performClick()
        CameraRoute.waitUntil("camera restored") { (again.getTopFragment() as? CameraFragment)?.isResumed == true }
        val restored = again.getTopFragment()!!.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView)

        // The segment is back: its strip entry at its length (within a pixel: the draft keeps the file's own length, some
        // tens of ms longer than the recorded one), Delete last and Next, drawn ready; Next gives the trimmer that clip.
        assertEquals("$shown", shown.single().toDouble(), widths(restored).single().toDouble(), 1.0)
        CameraRoute.shown(restored.findViewCached<View>(R.id.cameraOverlayDeleteLastBtn), word = true)
        val next = CameraRoute.shown(restored.findViewCached<View>(R.id.cameraOverlayNextBtn))
        assertTrue(next.isActivated)
        next.performClick()
        CameraRoute.waitUntil("trimmer") { again.getTopFragment()?.tag == "VideoTrimmerFragment" }
        val ranges = again.getTopFragment()!!.requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")!!.data
        assertEquals(listOf(recorded), ranges.map { it.sourceUri.lastPathSegment })
        CameraRoute.leave()
    }

    /** A finger's tap at ([x], [y]) on the window. */
    private fun tapWindow(x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, it, x, y, 0))
    }

    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
}
