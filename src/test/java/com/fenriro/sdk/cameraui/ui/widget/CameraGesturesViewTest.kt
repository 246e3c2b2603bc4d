/*
 * Drives the camera gestures view with synthetic touch events and records the single taps its
 * callback receives. It checks that turning off the exposure gesture stops those taps from
 * reaching the callback.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraGesturesViewTest {

    @Test
    fun singleTapReachesCallbackOnlyWhileExposureGestureEnabled() {
        val view = CameraGesturesView(RuntimeEnvironment.getApplication())
        val taps = mutableListOf<Pair<Float, Float>>()
        view.cameraGestureCallback = object : CameraGesturesView.GestureCallback {
            override fun onScale2(scale: Int) {}
            override fun onSingleTap(x: Float, y: Float) { taps += x to y }
            override fun onDoubleTap2() {}
        }
        // Sends a down and an up at one point 10 ms apart, then advances the main looper by a
        // second so that anything the view posts with a delay has run before the next tap or the
        // assertion.
        fun tap(x: Float, y: Float) {
            val t = SystemClock.uptimeMillis()
            view.processTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            view.processTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        }
        tap(10f, 20f)
        view.setExposureGestureEnabled(false)
        tap(30f, 40f)
        assertEquals(listOf(10f to 20f), taps)
    }
}
