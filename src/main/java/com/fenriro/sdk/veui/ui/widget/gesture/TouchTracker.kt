package com.fenriro.sdk.veui.ui.widget.gesture

import android.view.MotionEvent

/**
 * Follows one finger from down to up and reports a touch that neither travelled nor was joined
 * by another finger as a pinch (a tap on the view).
 */
class TouchTracker(
    private val listener: TouchListener,
    private val touchSlopPx: Float = 16f,
) {

    interface TouchListener {
        fun onPinch()
    }

    private var tracking = false
    private var downX = 0f
    private var downY = 0f

    fun isTracking(): Boolean = tracking

    fun track(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tracking = true
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> if (tracking &&
                (Math.abs(event.rawX - downX) > touchSlopPx || Math.abs(event.rawY - downY) > touchSlopPx)
            ) {
                tracking = false
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> tracking = false
            MotionEvent.ACTION_UP -> if (tracking) {
                tracking = false
                listener.onPinch()
            }
        }
    }
}
