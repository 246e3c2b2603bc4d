/*
 * Turns the touch events handed to processTouchEvent into pinch, single-tap and double-tap results
 * for a GestureCallback. Each private handler owns one Android detector and exposes a lambda, and
 * the init block points these lambdas at the callback; while cameraGestureCallback is null the
 * results are dropped. Taps are detected only while the exposure gesture is enabled, but every
 * event reaches the pinch detector.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * A view that detects tap and scale gestures from the touch events passed to it.
 */
internal class CameraGesturesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val scaleHandler = ScaleHandler(context)
    private val tapHandler = TapHandler(context)

    var cameraGestureCallback: GestureCallback? = null
    private var isExposureGestureEnabled: Boolean = true

    interface GestureCallback {
        fun onScale2(scale: Int)
        fun onSingleTap(x: Float, y: Float)
        fun onDoubleTap2()
    }

    init {
        scaleHandler.onScaleChange = {
            cameraGestureCallback?.onScale2(it)
        }
        tapHandler.onSingleTap = { x: Float, y: Float ->
            cameraGestureCallback?.onSingleTap(x, y)
        }
        tapHandler.onDoubleTap = {
            cameraGestureCallback?.onDoubleTap2()
        }
    }

    fun setExposureGestureEnabled(enabled: Boolean) {
        isExposureGestureEnabled = enabled
    }

    fun processTouchEvent(event: MotionEvent) {
        if (isExposureGestureEnabled) {
            tapHandler.onTouchEvent(event)
        }
        // The pinch detector sees every event even when tap detection is off, so pinching keeps
        // working with the exposure gesture disabled.
        scaleHandler.onTouchEvent(event)
    }

    private class ScaleHandler(context: Context) {

        companion object {
            private const val MAX_DELTA_SCALING = 0.5f
            private const val MAX_EXPOSURE_VALUE = 1000f
        }

        /**
         * Running total kept across gestures, so each new pinch continues from the value the
         * previous one left.
         */
        private var scale = 0f
        private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                applySpanChange(detector)
                return true
            }
        })

        var onScaleChange: (Int) -> Unit = {}

        fun onTouchEvent(event: MotionEvent) {
            detector.onTouchEvent(event)
        }

        private fun applySpanChange(detector: ScaleGestureDetector) {
            // Example: the span grows from 200 to 230 px, so the delta is 30 and scale rises by 30
            // / 0.5 = 60. A total above 1000 is held at 1000, and toInt() drops the fraction
            // before it is reported. A zero delta reports nothing.
            val spanDelta = (detector.currentSpan - detector.previousSpan)
            if (spanDelta != 0f) {
                // accumulates the span change and clamps it to [0, MAX_EXPOSURE_VALUE]
                scale += spanDelta / MAX_DELTA_SCALING
                scale = min(MAX_EXPOSURE_VALUE, max(scale, 0f))
                onScaleChange(scale.toInt())
            }
        }
    }

    private class TapHandler(context: Context) {

        private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                onDoubleTap()
                return true
            }

            // Android's GestureDetector confirms a single tap only after the double-tap timeout
            // passes with no second tap, so a double tap does not also report a single tap.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                e ?: return false
                onSingleTap(e.x, e.y)
                return true
            }
        })

        var onSingleTap: (Float, Float) -> Unit = { _: Float, _: Float -> }
        var onDoubleTap: () -> Unit = {}

        fun onTouchEvent(event: MotionEvent) {
            detector.onTouchEvent(event)
        }
    }


}
