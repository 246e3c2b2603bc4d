package com.fenriro.sdk.veui.ui.widget.gesture

import android.view.MotionEvent
import kotlin.math.hypot

/**
 * Follows a two-finger pinch and reports the scale relative to the span at its start; the
 * release is reported when a finger lifts.
 */
class ScaleTracker(private val listener: ScaleListener) {

    interface ScaleListener {
        fun onScale(scale: Float)
        fun onRelease()
    }

    private var tracking = false
    private var startSpan = 0f

    fun isTracking(): Boolean = tracking

    fun track(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                startSpan = span(event)
                tracking = startSpan > 0f
            }
            MotionEvent.ACTION_MOVE -> if (tracking && event.pointerCount >= 2) {
                listener.onScale(span(event) / startSpan)
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (tracking) {
                tracking = false
                listener.onRelease()
            }
        }
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))
}
