/*
 * Tracks the press state of a view and turns its move events into repeated onMove calls. Each
 * event is copied and kept. A move cancels any pending post and posts a runnable that reports the
 * last copy. The runnable reposts itself every 30 ms while the pointer is down and the last event
 * is still a move.
 */
package com.fenriro.sdk.veui.ui.widget.touch

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View

class TouchGestureListener(
    private val actionCallback: GestureCallback
) : View.OnTouchListener {
    private var lastEvent: MotionEvent? = null
    private var pressed = false
    private val handler = Handler()

    val isPressed: Boolean
        get() = pressed

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The earlier copy is recycled before it is replaced, because obtain hands out a pooled
        // copy that this listener owns.
        lastEvent?.recycle()
        lastEvent = MotionEvent.obtain( event )
        when( event.actionMasked ) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
                actionCallback.onPress()
            }
            MotionEvent.ACTION_MOVE -> {
                // Clearing first keeps only one chain of runnables alive.
                handler.removeCallbacksAndMessages( null )
                handler.post( MoveRunnable() )
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                pressed = false
                actionCallback.onRelease()
            }
        }
        return true
    }

    interface GestureCallback {
        fun onPress()
        fun onRelease()
        fun onMove(x: Float, y: Float, rawX: Float, rawY: Float)
    }

    // Keeps reporting the last move event while the pointer stays down
    private inner class MoveRunnable : Runnable {
        override fun run() {
            val event = lastEvent ?: return
            // Once up or cancel clears the flag, the chain stops here.
            if( !pressed ) {
                return
            }
            when(event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    actionCallback.onMove(
                        event.x, event.y,
                        event.rawX, event.rawY
                    )
                    handler.removeCallbacksAndMessages( null )
                    handler.postDelayed( MoveRunnable(), 30 )
                }
            }
        }
    }
}
