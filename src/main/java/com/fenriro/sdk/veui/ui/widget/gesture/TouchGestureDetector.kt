/*
 * Turns one view's touch stream, fed to onTouchEvent from down to up or cancel, into tap, move,
 * scale and rotate callbacks. A lone finger reports its offset from its down point once it passes
 * the slop. Two fingers report the per-step span ratio and angle change in screen coordinates.
 * Lock flags change only through the two setters, and each change fires its lock or unlock
 * callback once.
 */
package com.fenriro.sdk.veui.ui.widget.gesture

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Turns the touches on one view into move, scale and rotate steps. One finger moves; a second
 * finger scales and rotates, and locks moving while it is down. A third finger locks scaling.
 * A short touch that does not travel is a tap.
 */
class TouchGestureDetector(
    private val listener: Listener,
    private val config: Config = Config(),
) {

    /**
     * A touch is a tap when it lifts within tapTimeoutMs of its down without travelling; a lone
     * finger must reach touchSlopPx in screen pixels on either axis before moves are reported.
     */
    class Config(
        val tapTimeoutMs: Long = 300L,
        val touchSlopPx: Float = 16f,
    )

    interface Listener {
        fun onGestureStart()

        /** [factor] is the change of scale since the previous step. */
        fun onScale(factor: Float)

        /** [dx], [dy] are in the view's own coordinates; [x], [y] are screen coordinates. */
        fun onMove(dx: Float, dy: Float, x: Float, y: Float)

        fun onGestureEnd()

        /** [delta] is the change of angle in degrees since the previous step. */
        fun onRotate(delta: Float)

        fun onTap()
        fun onMoveLocked()
        fun onMoveUnlocked()
        fun onScaleLocked()
        fun onScaleUnlocked()
    }

    /**
     * Origin of the moving finger in view coordinates; when the second finger lifts it moves to
     * the remaining finger, so dx does not jump.
     */
    private var downX = 0f
    private var downY = 0f
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTime = 0L
    /**
     * Set on passing the slop or on any extra finger; once true, the slop test is skipped and no
     * tap can follow.
     */
    private var travelled = false
    private var moveLocked = false
    private var scaleLocked = false
    /**
     * Values of the previous two-finger step: spans of 200 then 220 px report a factor of 1.1, and
     * the next step compares against 220.
     */
    private var lastSpan = 0f
    private var lastAngle = 0f

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downRawX = event.rawX
                downRawY = event.rawY
                downTime = event.eventTime
                travelled = false
                listener.onGestureStart()
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                travelled = true
                // The second finger seeds the pair from the current event and locks moving; a
                // third or later finger only locks scaling.
                if (event.pointerCount == 2) {
                    lastSpan = span(event)
                    lastAngle = angle(event)
                    setMoveLocked(true)
                } else {
                    setScaleLocked(true)
                }
            }
            MotionEvent.ACTION_MOVE -> onMove(event)
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.pointerCount == 2) {
                    // The finger that stays becomes the moving one again.
                    val stays = if (event.actionIndex == 0) 1 else 0
                    downX = event.getX(stays)
                    downY = event.getY(stays)
                    setMoveLocked(false)
                } else if (event.pointerCount == 3) {
                    // The indices of the two fingers that stay re-seed the pair, for example 0 and
                    // 2 when index 1 lifts, so the next two-finger step does not jump.
                    val remaining = (0 until 3).filter { it != event.actionIndex }
                    lastSpan = span(event, remaining[0], remaining[1])
                    lastAngle = angle(event, remaining[0], remaining[1])
                    setScaleLocked(false)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!travelled && event.eventTime - downTime <= config.tapTimeoutMs) {
                    listener.onTap()
                }
                setScaleLocked(false)
                setMoveLocked(false)
                listener.onGestureEnd()
            }
            MotionEvent.ACTION_CANCEL -> {
                setScaleLocked(false)
                setMoveLocked(false)
                listener.onGestureEnd()
            }
        }
        return true
    }

    private fun onMove(event: MotionEvent) {
        if (event.pointerCount == 1) {
            val dx = event.x - downX
            val dy = event.y - downY
            // The step is dropped while the finger stays below the slop on both axes; reaching it
            // on either axis reports the full dx and dy from the down point.
            if (!travelled && abs(event.rawX - downRawX) < config.touchSlopPx &&
                abs(event.rawY - downRawY) < config.touchSlopPx
            ) {
                return
            }
            travelled = true
            if (!moveLocked) {
                listener.onMove(dx, dy, event.rawX, event.rawY)
            }
        } else if (event.pointerCount == 2 && !scaleLocked) {
            val span = span(event)
            // A zero span on either side skips the scale callback but still becomes the new
            // reference.
            if (lastSpan > 0f && span > 0f) {
                listener.onScale(span / lastSpan)
            }
            lastSpan = span
            val angle = angle(event)
            listener.onRotate(angle - lastAngle)
            lastAngle = angle
        }
    }

    private fun setMoveLocked(locked: Boolean) {
        if (moveLocked == locked) return
        moveLocked = locked
        if (locked) listener.onMoveLocked() else listener.onMoveUnlocked()
    }

    private fun setScaleLocked(locked: Boolean) {
        if (scaleLocked == locked) return
        scaleLocked = locked
        if (locked) listener.onScaleLocked() else listener.onScaleUnlocked()
    }

    private fun span(event: MotionEvent, first: Int = 0, second: Int = 1): Float =
        hypot(event.getRawX(second) - event.getRawX(first), event.getRawY(second) - event.getRawY(first))

    /**
     * Direction from the first pointer to the second in screen coordinates, in degrees from -180
     * to 180.
     */
    private fun angle(event: MotionEvent, first: Int = 0, second: Int = 1): Float =
        Math.toDegrees(
            atan2(
                (event.getRawY(second) - event.getRawY(first)).toDouble(),
                (event.getRawX(second) - event.getRawX(first)).toDouble()
            )
        ).toFloat()
}
