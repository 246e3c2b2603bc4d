/*
 * Turns a two-finger pinch into start, scale and end callbacks, with isScaling carrying the state
 * between events. The second finger going down fixes the start span. Each later move with two or
 * more fingers reports the current span divided by it, so 150 px after 100 px gives 1.5. Any
 * finger lifting, or a cancel, ends the pinch once.
 */
package com.fenriro.sdk.veui.ui.widget.gesture

import android.view.MotionEvent
import kotlin.math.hypot

/**
 * Follows a two-finger pinch: reports its start, the scale relative to the span at its start,
 * and its end when a finger lifts.
 */
internal class ScaleGestureHelper(private val listener: ScaleGestureListener) {

    interface ScaleGestureListener {
        fun onScaleStarted()
        fun onScale(factor: Float)
        fun onScaleEnded()
    }

    private var startSpan = 0f

    var isScaling = false
        private set

    fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                startSpan = span(event)
                // A zero start span never starts a pinch, so onScale never divides by zero.
                isScaling = startSpan > 0f
                if (isScaling) {
                    listener.onScaleStarted()
                }
            }
            MotionEvent.ACTION_MOVE -> if (isScaling && event.pointerCount >= 2) {
                listener.onScale(span(event) / startSpan)
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isScaling) {
                isScaling = false
                listener.onScaleEnded()
            }
        }
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))
}
