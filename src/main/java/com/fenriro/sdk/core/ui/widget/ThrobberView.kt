/*
 * Draws a ring filled with a sweep gradient and a white arc over it, both animated by one
 * repeating ValueAnimator. The animator counts from 0 to 540, and on each frame updateFrame turns
 * that value into the ring's rotation and the arc's start and sweep, then invalidates so onDraw
 * redraws. Animation starts when the view is attached to a window, stops on detach, and starts or
 * stops as the aggregated visibility changes. The ring width and gradient colors come from styled
 * attributes, with resource defaults.
 */
package com.fenriro.sdk.core.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.fenriro.sdk.core.ui.DimenRes
import com.fenriro.sdk.core.ui.StyleableIds
import com.fenriro.sdk.core.ui.ThrobberResources
import com.fenriro.sdk.core.ui.extensions.finishAnimator

/**
 * Draws rotating gradient circle with throbber above
 */
class ThrobberView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * Computed once, on first access in onDraw, from the measured size at that moment. It is inset
     * by circleWidth on each side, so for a 100 px view with a 10 px ring it spans 10..90.
     */
    private val circleDrawArea: RectF by lazy(LazyThreadSafetyMode.NONE) {
        RectF(
            circleWidth,
            circleWidth,
            measuredWidth.toFloat() - circleWidth,
            measuredHeight.toFloat() - circleWidth
        )
    }

    /**
     * The gradient is centered on the view, so rotating the canvas about that center in onDraw
     * turns the colors around the ring.
     */
    private val gradientPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = circleWidth
            shader = SweepGradient(measuredWidth / 2f, measuredHeight / 2f, gradientColors, null)
        }
    }

    /**
     * One pixel wider than the gradient stroke so the white arc fully covers the ring beneath it.
     */
    private val whitePaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = circleWidth + 1
        }
    }

    /**
     * Degrees the gradient ring is turned in onDraw; updateFrame sets it on every frame.
     */
    private var rotationAngle: Int = 90
    private var circleWidth: Float =
        context.resources.getDimension(DimenRes.throbber_circle_width_regular)
    private var gradientColors: IntArray =
        context.resources.getIntArray(ThrobberResources.throbber_default_gradient_colors)

    var duration: Long = 2200

    private var startAngle: Int = 0
    private var sweepAngle: Int = 0

    private var visible = false

    /**
     * Counts from 0 to 540 again and again, and updateFrame splits that into three 180-degree
     * phases. The duration is read while the view is being built, so it is the 2200 ms default.
     */
    private val animator = ValueAnimator().apply {
        setIntValues(0, 540)
        repeatCount = ValueAnimator.INFINITE
        duration = this@ThrobberView.duration
        addUpdateListener { updateFrame(180, this@ThrobberView, it) }
    }

    init {
        // Turns the whole view a quarter turn counter-clockwise, so canvas angle 0, normally at
        // three o'clock, appears at twelve o'clock and both arcs start from the top.
        rotation = -90f

        context.obtainStyledAttributes(attr, StyleableIds.ThrobberView).apply {
            circleWidth = getDimension(StyleableIds.ThrobberView_circle_width, circleWidth)

            // When the attribute is missing the id is 0, the lookup throws NotFoundException, and
            // the default colors stay.
            val colorsResId = getResourceId(StyleableIds.ThrobberView_circle_colors, 0)
            try {
                // Arrays with fewer than two colors are ignored, since SweepGradient needs at
                // least two.
                this@ThrobberView.resources.getIntArray(colorsResId)
                    .takeIf { hasValidColors(it) }
                    ?.let { gradientColors = it }
            } catch (notFoundException: Resources.NotFoundException) {
                Log.w("ThrobberView", "Circle colors resource array not found")
            }

            recycle()
        }
    }

    /**
     * Starts the animation
     */
    private fun startAnimation() {
        animator.start()
    }

    /**
     * Stops the animation
     */
    private fun stopAnimation() {
        animator.finishAnimator()
    }

    private fun hasValidColors(colors: IntArray): Boolean = colors.size >= 2

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        // Only the gradient ring is rotated; restore puts the canvas back so the white arc is
        // drawn at its own angles.
        canvas.save()
        canvas.rotate(rotationAngle.toFloat(), measuredWidth / 2f, measuredHeight / 2f)
        canvas.drawArc(circleDrawArea, 0f, 360f, false, gradientPaint)
        canvas.restore()

        canvas.drawArc(circleDrawArea, startAngle.toFloat(), sweepAngle.toFloat(), false, whitePaint)
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // visible holds the last aggregated state, so repeated calls with the same value do not
        // start or stop the animator again.
        if (visible != isVisible) {
            visible = isVisible
            if (visible) {
                startAnimation()
            } else {
                stopAnimation()
            }
        }
    }

    companion object {
        // The white arc grows during the first step, moves during the second and shrinks during the third
        private fun updateFrame(
            step: Int,
            throbber: ThrobberView,
            animator: ValueAnimator
        ) {
            // The phase is progress / step. With step 180, values 0..179 are phase 0, 180..359
            // phase 1 and 360..539 phase 2, while the end value 540 gives 3, which matches no
            // branch and leaves the fields unchanged.
            val progress = animator.animatedValue as Int
            val range = progress / step

            when (range) {
                0 -> {
                    throbber.startAngle = 0
                    // The arc grows from angle 0 while the ring turns with it, and the +1 keeps
                    // the sweep above zero at progress 0. At progress 90 the start is 0, the sweep
                    // 91 and the rotation 90.
                    throbber.sweepAngle = progress + 1
                    throbber.rotationAngle = progress
                }
                1 -> {
                    // The arc keeps a length of 181 while its start follows progress. At progress
                    // 270 it runs from 90 to 271.
                    throbber.startAngle = progress - step
                    throbber.sweepAngle = step + 1
                    throbber.rotationAngle = progress
                }
                2 -> {
                    throbber.startAngle = progress - step
                    // The arc's end stays at 361 (start progress - 180 plus sweep 541 - progress)
                    // while its start moves up, so it shrinks. At 450 the start is 270 and the
                    // sweep 91, and the ring holds still at 360.
                    throbber.sweepAngle = step * 3 - progress + 1
                    throbber.rotationAngle = step * 2
                }
            }
            throbber.invalidate()
        }
    }
}
