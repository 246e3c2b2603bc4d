/*
 * Draws a circular record button: a ring split into a gradient arc that grows with a progress
 * angle and a solid arc covering the rest. A ValueAnimator maps elapsed milliseconds linearly onto
 * 0–360 degrees and invalidates on every update. startRecording sets its duration and starting
 * offset, setProgress seeks it only after activate, and reset returns to the idle width at angle
 * zero.
 */
package com.fenriro.sdk.ve.flow.recordbutton

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.fenriro.sdk.ve.flow.R

@SuppressLint("CustomViewStyleable")
class RecordButtonView
@JvmOverloads
constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private val idleWidth: Float
    private val recordingWidth: Float
    private val gradientColors: IntArray
    private var circleWidth = 0f
    private var progressAngle = 0f
    private var active = false
    private var playTimeOffset = 0L
    private var arcBounds = RectF()
    // False means arcBounds must be rebuilt from the current circleWidth on the next draw; onDraw
    // sets it to true after rebuilding.
    private var rectDirty = false

    private val gradientPaint: Paint
    private val solidPaint: Paint
    // This class never calls start; the angle moves only when currentPlayTime is set, which still
    // fires the update listener.
    private val animator = ValueAnimator().apply {
        repeatCount = 0
        setFloatValues(0f, 360f)
        interpolator = LinearInterpolator()
        addUpdateListener {
            progressAngle = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        // Rotation 0 starts the gradient line at 3 o'clock
        // We want it at 12 o'clock instead
        rotation = -90f

        context.obtainStyledAttributes(attr, R.styleable.RecordButtonView).also {
            idleWidth = it.getDimension(R.styleable.RecordButtonView_recordButtonCircleIdleWidth, 0f)
            recordingWidth = it.getDimension(R.styleable.RecordButtonView_recordButtonCircleRecordingWidth, 0f)
            val gradientColorsResId = it.getResourceId(
                R.styleable.RecordButtonView_recordButtonCircleGradientColors,
                R.array.throbber_default_gradient_colors
            )
            gradientColors = resources.getIntArray(gradientColorsResId)
            // measuredWidth and measuredHeight are still zero here, so this shader is centred at
            // the origin until onSizeChanged replaces it.
            gradientPaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = circleWidth
                shader = SweepGradient(
                    measuredWidth / 2f,
                    measuredHeight / 2f,
                    gradientColors,
                    null
                )
            }
            val colorId = it.getResourceId(
                R.styleable.RecordButtonView_recordButtonCircleSolidColor,
                R.color.white
            )
            solidPaint = Paint().apply {
                color = ContextCompat.getColor(context, colorId)
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = circleWidth
            }
            it.recycle()
        }

        // Both paints were built with a zero circleWidth, so the real idle stroke width is applied
        // here.
        setCircleWidth(idleWidth)
    }

    private fun setCircleWidth(width: Float) {
        circleWidth = width
        gradientPaint.strokeWidth = width
        solidPaint.strokeWidth = width
        rectDirty = false
    }

    fun activate() {
        active = true
    }

    fun startRecording(playTime: Long, totalDuration: Long) {
        setCircleWidth(recordingWidth)
        animator.duration = totalDuration
        animator.cancel()
        // With playTime 2000 and totalDuration 10000 the offset is 8000, so the arc starts at
        // 8000/10000 × 360 = 288 degrees.
        playTimeOffset = totalDuration - playTime
        animator.currentPlayTime = playTimeOffset
    }

    fun reset() {
        active = false
        setCircleWidth(idleWidth)
        animator.cancel()
        progressAngle = 0f
        invalidate()
    }

    // Recentres the sweep gradient on the view's actual size.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        gradientPaint.shader = SweepGradient(w / 2f, h / 2f, gradientColors, null)
    }

    override fun onDraw(canvas: Canvas) {
        if (!rectDirty) {
            rectDirty = true
            // The bounds are inset by the full stroke width on every side, which keeps the stroke,
            // centred on this oval, inside the view.
            arcBounds = RectF(
                circleWidth,
                circleWidth,
                (measuredWidth - circleWidth),
                (measuredHeight - circleWidth)
            )
        }
        canvas.save()
        // Rotating only the gradient pass by progressAngle moves the gradient with the progress
        // angle, while the view's -90 rotation keeps angle zero at 12 o'clock.
        canvas.rotate(progressAngle, measuredWidth / 2f, measuredHeight / 2f)
        canvas.drawArc(arcBounds, 0f, 360f, false, gradientPaint)
        canvas.restore()
        // The solid arc covers from progressAngle to 360, leaving the gradient visible only over
        // 0..progressAngle.
        canvas.drawArc(arcBounds, progressAngle, 360f - progressAngle, false, solidPaint)
    }

    fun setProgress(progressMs: Long) {
        if (active) {
            // Continuing the example, progressMs 1000 seeks to 9000 ms, which gives an angle of
            // 324 degrees.
            animator.currentPlayTime = playTimeOffset + progressMs
        }
    }
}
