/*
 * Draws a coloured bar for each timeline entry across a horizontal strip and reports touches as
 * fractions of its width. Assigning effectsList triggers a redraw. onDraw clips to a rounded
 * rectangle inside the horizontal padding, then fills one full-height rect per entry. The clip
 * path is rebuilt only in onSizeChanged and setCornerRadius. Touch positions divide x by the whole
 * width, padding included.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.editor.model.TimelineEntryPosition

class TimelineEffectsView @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0
): View(context, attr, defStyle) {

    private val effectBarRect = Rect()
    private val barPaint = Paint()
    private var clipPath = Path()

    /**
     * Only assigning a new list calls invalidate. Changing the current list in place does not
     * redraw the view.
     */
    var effectsList = ArrayList<TimelineEntryPosition>()
        set(value) {
            field = value
            invalidate()
        }

    var onTouchCallback: TouchCallback? = null

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        effectsList.forEach { effect ->
            barPaint.color = effect.colorInt
            // Positions are fractions of the width between the paddings, e.g. 0.25..0.5 on a
            // 400 px view without padding gives a bar from 100 to 200 px.
            effectBarRect.set(
                paddingLeft + (effect.startPosition * (width - paddingLeft - paddingRight)).toInt(),
                0,
                paddingLeft + (effect.endPosition * (width - paddingLeft - paddingRight)).toInt(),
                height
            )
            canvas.drawRect(effectBarRect, barPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
    }

    private fun updateClipPath() {
        clipPath.reset()
        clipPath.addRoundRect(RectF(paddingLeft.toFloat(), 0f, (width - paddingRight).toFloat(), height.toFloat()),
            cornerRadius, cornerRadius, Path.Direction.CW)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            // touch position as a fraction of the view width
            val percentOfWidth = event.x / width
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onTouchCallback?.onDown(percentOfWidth)
                MotionEvent.ACTION_MOVE -> onTouchCallback?.onMove(percentOfWidth)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onTouchCallback?.onUp(percentOfWidth)
                else -> {
                    // Any other action, such as an extra finger's pointer down or up, is only
                    // logged.
                    Log.e("TimelineEffectsView", "wrong motion effect")
                }
            }
        }
        // The view returns true for every event, including null, so it keeps receiving the move
        // and up events of a gesture it started.
        return true
    }

    /**
     * Starts at 0, which gives square corners until setCornerRadius is called.
     */
    private var cornerRadius = 0f
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        updateClipPath()
        invalidate()
    }

    /**
     * Each method gets x as a fraction of the view width, for example 0.5 at the middle. Values
     * fall outside 0..1 when the finger moves past either edge.
     */
    interface TouchCallback {
        fun onDown(sliderStartPoint: Float)
        fun onMove(sliderStartPoint: Float)
        fun onUp(sliderStartPoint: Float)
    }

}
