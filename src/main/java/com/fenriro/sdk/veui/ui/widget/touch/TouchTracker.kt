package com.fenriro.sdk.veui.ui.widget.touch

import android.view.MotionEvent
import kotlin.math.hypot

/**
 * Follows one finger from down to up and reports the up of a touch that neither travelled past
 * the slop nor was joined by another finger.
 */
internal class TouchTracker(
    private val listener: TouchListener,
    private val touchSlopPx: Float = 16f,
) {

    interface TouchListener {
        fun onTouchUp()
    }

    private var tracking = false
    private var downX = 0f
    private var downY = 0f

    fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tracking = true
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                if (tracking && hypot(event.rawX - downX, event.rawY - downY) > touchSlopPx) {
                    tracking = false
                }
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> tracking = false
            MotionEvent.ACTION_UP -> {
                if (tracking) {
                    tracking = false
                    listener.onTouchUp()
                }
            }
        }
    }
}
