package com.fenriro.sdk.veui.ui.widget.gesture

import android.view.MotionEvent

/**
 * Follows one finger and reports each step of its drag: the offset from where it went down in
 * the view's own coordinates, and the screen position.
 */
class MoveTracker(private val listener: MoveListener) {

    interface MoveListener {
        fun onMove(x: Float, y: Float, rawX: Float, rawY: Float)
    }

    private var tracking = false
    private var downX = 0f
    private var downY = 0f

    fun isTracking(): Boolean = tracking

    fun track(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tracking = true
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (tracking && event.pointerCount == 1) {
                listener.onMove(event.x - downX, event.y - downY, event.rawX, event.rawY)
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> tracking = false
        }
    }
}
