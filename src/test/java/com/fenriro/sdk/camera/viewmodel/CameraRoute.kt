package com.fenriro.sdk.camera.viewmodel

import android.os.Looper
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.R
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.shown
import java.lang.ref.WeakReference
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The user's steps of the camera route tests, whose camera runs on the stand-ins of stubs/stubs/camera. */
internal object CameraRoute {

    /** 20 ms pass: the screen's clock moves with the real one, which the camera and encoder threads run on. */
    fun tick() {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    fun waitUntil(what: String, done: () -> Boolean) {
        var waits = 0
        while (!done() && waits++ < 1500) tick()
        assertTrue(what, done())
    }

    /** A test's licence (with Face AR the effect player draws), the start example's device, and the screen's clock held. */
    fun prepareDevice(faceAr: Boolean = false) {
        if (faceAr) TestLicense.place(TestLicense.FACE_AR) else TestLicense.place()
        FlowStart.prepareDevice()
        // The screen's clock runs only when the test moves it: the record button's ring, timed
        // to the minute left, would otherwise run to its end at once and end the recording.
        ShadowChoreographer.setPaused(true)
        // A held clock's frame goes to the first display receiver that Robolectric's clock knows, whichever asked for it:
        // the main thread's goes first, before ExoPlayer's frame-release thread, which an earlier test may have started.
        val main = Choreographer.getInstance()
        @Suppress("UNCHECKED_CAST")
        val receivers = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock").getDeclaredField("staticListeners")
            .apply { isAccessible = true }.get(null) as MutableList<Any>
        val mains = receivers.filter { listener ->
            val native = listener.javaClass.declaredFields.firstOrNull()?.apply { isAccessible = true }?.get(listener)
            val ref = native?.javaClass?.declaredFields?.firstOrNull { it.name == "receiverRef" }?.apply { isAccessible = true }?.get(native)
            val receiver = (ref as? WeakReference<*>)?.get()
            receiver?.javaClass?.getDeclaredField("this$0")?.apply { isAccessible = true }?.get(receiver) === main
        }
        receivers.removeAll(mains)
        receivers.addAll(0, mains)
    }

    /** [view] as a person finds it before pressing it: shown, with a size, inside the window (with its [word]). */
    fun <T : View> shown(view: T, word: Boolean = false): T = view.shown(word)

    /** The host's activity paused, stopped and destroyed: leaving the camera ends (else the threads are printed and the wait is stopped). */
    fun leave() {
        val test = Thread.currentThread()
        val watchdog = thread(isDaemon = true) {
            try { Thread.sleep(30_000) } catch (e: InterruptedException) { return@thread }
            Thread.getAllStackTraces().forEach { (t, stack) -> println("${t.name} ${t.state}\n    " + stack.joinToString("\n    ")) }
            test.interrupt()
        }
        StartExample.shown!!.pause().stop().destroy()
        watchdog.interrupt()
    }

    /** Record tapped [taps] times, each once the button is idle again; then Next, and the camera left. */
    fun tapRecordThenNextAndLeave(vm: CameraViewModel, overlay: CameraOverlayView, taps: Int) {
        val next = overlay.findViewCached<View>(R.id.cameraOverlayNextBtn)
        repeat(taps) {
            waitUntil("record button idle") { next.isShown && vm.getRecordingState().value == false }
            repeat(25) { tick() }
            press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        }
        waitUntil("next shown") { next.isShown }
        next.performClick()
        repeat(20) { tick() }
        leave()
    }

    /** Presses the record button through the window, at its centre: each of [actions] in turn. */
    fun press(overlay: CameraOverlayView, vararg actions: Int) = actions.forEach {
        val button = shown(overlay.findViewById<FrameLayout>(R.id.cameraOverlayRecordButtonContainer).getChildAt(0))
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        overlay.rootView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, it, at[0] + button.width / 2f, at[1] + button.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Records [segment]: frames reach the file (a stop before the first one cancels the segment), then a while
     * longer, until the ring shows at least [ringMs]. Gives what the ring showed at the stop tap.
     */
    fun recordSegment(vm: CameraViewModel, overlay: CameraOverlayView, segment: Int, ringMs: Int = 0): Int {
        // The record button acts only while the camera is open.
        waitUntil("camera open") { vm.getCameraOpened().value == true }
        press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        waitUntil("recording $segment") { (vm.getRecordingProgress().value ?: 0) > 0 }
        repeat(10) { tick() }
        waitUntil("ring at $ringMs ms") { vm.getRecordingProgress().value!! >= ringMs }
        val ring = vm.getRecordingProgress().value!!
        press(overlay, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        waitUntil("segment $segment") { vm.getRecordingSession().getVideos().size == segment }
        return ring
    }
}
