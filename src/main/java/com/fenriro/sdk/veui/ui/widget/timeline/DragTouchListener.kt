/*
 * Turns touch events on one chosen view into drag callbacks. beginDrag records the view and fires
 * onDragStart. Each move copies the event and posts a runnable that reports the latest position,
 * then reposts itself every 30 ms while the last event is still a move, so reports keep coming
 * while the finger holds still. Up or cancel ends the drag with the raw Y and clears the target.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.os.Handler
import android.view.MotionEvent
import android.view.View

internal class DragTouchListener(private val callback: DragCallback) : View.OnTouchListener {

    interface DragCallback {
        fun onDragStart(view: View)
        fun onDragEnd(view: View, rawY: Float)
        fun onDragMove(view: View, x: Float, y: Float, rawX: Float, rawY: Float)
    }

    var targetView: View? = null
        private set

    val isDragging
        get() = targetView != null

    private val handler = Handler()
    private var lastEvent: MotionEvent? = null

    /**
     * Each run clears pending posts first, so only one updater is ever queued.
     */
    private inner class PositionUpdater : Runnable {
        override fun run() {
            if (lastEvent?.actionMasked != MotionEvent.ACTION_MOVE) {
                return
            }
            callback.onDragMove(
                targetView ?: return,
                lastEvent?.x ?: return,
                lastEvent?.y ?: return,
                lastEvent?.rawX ?: return,
                lastEvent?.rawY ?: return
            )
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(PositionUpdater(), 30)
        }
    }

    fun beginDrag(view: View) {
        targetView = view
        callback.onDragStart(view)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Touches on any view other than the drag target are not consumed.
        if (view != targetView) {
            return false
        }
        // The platform reuses events after dispatch, so a private copy is kept and the previous
        // copy recycled.
        lastEvent?.recycle()
        lastEvent = MotionEvent.obtain(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                handler.removeCallbacksAndMessages(null)
                handler.post(PositionUpdater())
                return true
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    callback.onDragEnd(view, event.rawY)
                }
                targetView = null
                return true
            }
        }
        // Down and other actions are consumed only while a drag is active.
        return isDragging
    }
}
