/*
 * Touches a 1000 px wide duration timeline and checks the durations it requests through its
 * callback.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoDurationTimelineTest {

    @Test
    fun touchRequestsDurationAtCursorKeptRightOfRecorded() {
        val view = VideoDurationTimeline(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 1000, 100)
        view.minDurationMs = 3000L
        view.maxDurationMs = 60000L
        val requested = mutableListOf<Long>()
        view.onActionCallback = object : VideoDurationTimeline.DurationActionCallback {
            override fun onDurationRequested(durationMs: Long) { requested += durationMs }
        }
        // A touch at x 250, a quarter of the width, with nothing recorded yet is expected to
        // request 17200 ms.
        view.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 250f, 10f, 0))
        view.recordedDurationMs = 57000L
        // At the same x after 57000 ms have been recorded, the request becomes 60000 ms, which is
        // both the maximum and 57000 plus the 3000 minimum.
        view.onTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, 250f, 10f, 0))
        assertEquals(listOf(17200L, 60000L), requested)
    }
}
