/*
 * Draws a counter whose text grows, holds and fades each second, driven by a java.util.Timer that
 * fires every millisecond on a background thread. Each run updates the size, alpha and text fields
 * and then calls postInvalidate, and onDraw reads those fields to paint. The listener is told of
 * the start, of each repeat after 1000 ticks, and of the cancel or the end.
 */
package com.fenriro.sdk.core.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import java.util.Timer
import java.util.TimerTask

/**
 * Draws an animated countdown.
 */
class TimerCounterView(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attr, defStyle) {

    private var timer: Timer? = null
    private var text = ""
    private val textPaint: TextPaint
    private var textBaseline = 0f

    /**
     * Fallback size in pixels, used when the layout gives no textSize attribute.
     */
    private var textSize = 120f
    private var currentTextSize = 0f
    private var textColor = Color.WHITE
    private var tick = 0
    private var alpha = 255
    private var elapsed = 0

    var animatorListener: AnimationCallback? = null
    /**
     * True from start until stopTimer runs, whether through cancel or at the end of the count.
     */
    var animating: Boolean = false

    init {
        val typedArray = context.obtainStyledAttributes(attr, StyleableIds.TimerCounterAnimationView)

        textSize = typedArray.getDimensionPixelSize(
                StyleableIds.TimerCounterAnimationView_android_textSize,
                textSize.toInt()
        ).toFloat()

        textColor = typedArray.getColor(
                StyleableIds.TimerCounterAnimationView_android_textColor,
                textColor
        )

        currentTextSize = textSize
        typedArray.recycle()

        textPaint = TextPaint().apply {
            textSize = this@TimerCounterView.textSize
            color = textColor
            isAntiAlias = true
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }

        // Ascent is negative, so this is the offset from the baseline to the text's vertical
        // middle. onDraw subtracts it to center the text, using the full textSize rather than the
        // animated size.
        textBaseline = (textPaint.descent() + textPaint.ascent()) / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        textPaint.apply {
            textSize = currentTextSize
            alpha = this@TimerCounterView.alpha
        }

        canvas.drawText(
                this@TimerCounterView.text,
                width / 2f,
                height / 2 - textBaseline,
                textPaint
        )
    }

    /**
     * Grows linearly over ticks 0 to 249, holds between 250 and 900, then shrinks. Tick 100 gives
     * 0.4 × 120 = 48, and tick 999 gives 0.802 of the maximum.
     */
    private fun computeEasedSize(animationValue: Int, maxSize: Float): Float {
        val alpha = when {
            animationValue < 250 -> animationValue * 4
            animationValue > 900 -> 1000 - (animationValue - 900) * 2
            else -> 1000
        } / 1000f
        return maxSize * alpha
    }

    /**
     * The text is hidden for the first 200 ticks of each second and fully opaque after that.
     */
    private fun computeAlpha(animationValue: Int): Int {
        val alpha = when {
            animationValue < 200 -> 0f
            else -> 1000f
        } / 1000f * 255
        return alpha.toInt()
    }

    private fun stopTimer() {
        animating = false
        timer?.cancel()
        timer = null
    }

    fun cancel() {
        stopTimer()
        animatorListener?.onAnimationCancel(ValueAnimator())
    }

    /**
     * Resets both counters and cancels any running timer, so only one timer drives the view. With
     * a 1 ms period, countDuration is measured in ticks: 3000 gives 3000 runs before the end.
     */
    fun start(countDuration: Long, reverse: Boolean) {
        elapsed = 0
        tick = 0

        animating = true
        this.animatorListener?.onAnimationStart(ValueAnimator())

        timer?.cancel()
        timer = Timer()

        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (elapsed < countDuration) {

                    // One second equals 1000 ticks; resetting restarts the grow, hold and shrink
                    // cycle and signals a repeat from the timer thread.
                    if (tick >= 1000) {
                        currentTextSize = textSize
                        tick = 0
                        this@TimerCounterView.animatorListener?.notifyAnimationRepeat(
                            ValueAnimator()
                        )
                    }

                    currentTextSize = computeEasedSize(tick, textSize)
                    alpha = computeAlpha(tick)

                    // Forward mode shows the current second starting at 1: elapsed 0 to 999 shows
                    // "1", and 1000 shows "2".
                    text = if (reverse) {
                        (((countDuration + 1000) - elapsed) / 1000).toString()
                    } else {
                        ((elapsed + 1000) / 1000).toString()
                    }

                    // This runs on the timer thread, so the redraw is requested with
                    // postInvalidate.
                    postInvalidate()
                    tick++
                    elapsed++
                } else {
                    stopTimer()
                    // End is posted through the view so listeners get it on the main thread (a
                    // view no longer attached keeps it queued), unlike start and cancel, which run
                    // on the caller's thread.
                    post {
                        this@TimerCounterView.animatorListener?.onAnimationEnd(ValueAnimator())
                    }
                }
            }
        }, 0, 1)
    }
}
