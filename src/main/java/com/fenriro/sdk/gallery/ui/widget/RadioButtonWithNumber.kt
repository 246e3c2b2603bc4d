/*
 * Draws a circular toggle: an optional outer ring, a filled disc in the checked or unchecked color
 * and, when checked, the serialNumber text centred on it. Styled attributes read in init set the
 * colors, font, shadow and whether the ring stays when checked, while every radius is derived from
 * the view width at draw time. setCheckedAnimated starts a 250 ms ValueAnimator that moves
 * animatedRadius and invalidates each frame. While animating is true, onDraw punches a hole of
 * that radius into the disc and fills it with the unchecked color instead of drawing a plain disc.
 */
package com.fenriro.sdk.gallery.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.fenriro.sdk.R.color
import com.fenriro.sdk.R.styleable

class RadioButtonWithNumber @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private var checkedColor: Int = ContextCompat.getColor(context, color.supernova)
    private var uncheckedColor: Int = ContextCompat.getColor(context, color.transparent)
    private var textColor: Int = ContextCompat.getColor(context, color.white)
    private var circleColor: Int = ContextCompat.getColor(context, color.white)
    private var shadowColor: Int = ContextCompat.getColor(context, color.transparent)
    private var typeface: Typeface? = Typeface.DEFAULT
    private var textBounds = Rect()
    /**
     * Drawn only while checked; it has no setter, so a new value shows on the next draw.
     */
    var serialNumber: String = ""
    /**
     * Set when shrinkCircle or expandCircle starts and cleared in onAnimationEnd; it makes onDraw
     * choose drawSelectedCircle over drawFilledCircle.
     */
    private var animating = false
    /**
     * Radius of the unchecked-colored hole: falls from innerCircleRadius to 0 when checking, rises
     * from 0 when unchecking.
     */
    private var animatedRadius = 0f
    /**
     * SRC writes the disc color over the layer without blending, so its alpha replaces what lies
     * beneath.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * CLEAR sets the pixels it covers to fully transparent; drawSelectedCircle uses it to erase
     * the animated hole.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Lazy, so it is built on the first draw, after init has set circleColor and layout has set
     * the width. The stroke spans innerCircleRadius to circleRadius, e.g. 9 px for a 100 px wide
     * view, and is not recomputed afterwards.
     */
    private val circlePaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = circleColor
            style = Paint.Style.STROKE
            strokeWidth = circleRadius - innerCircleRadius
        }
    }

    /**
     * Text size is 1.2 times circleRadius, e.g. 60 px for a 100 px wide view without shadow; it is
     * also fixed at first use.
     */
    private val textPaint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = circleRadius * 1.2f
            typeface = this@RadioButtonWithNumber.typeface
            textAlign = Paint.Align.LEFT
        }
    }

    private val horizontalCenter: Float
        get() = width / 2f

    private val verticalCenter: Float
        get() = height / 2f

    private val applyShadow: Boolean
        get() = shadowColor != Color.TRANSPARENT

    /**
     * Radii depend on width only; height is used just for the centre. For a 100 px width with
     * shadow: shadowRadius 9, circleRadius 45.5, innerCircleRadius 36.5; without shadow: 0, 50 and
     * 41.
     */
    private val shadowRadius: Float
        get() = if (applyShadow) width / 2f - width / 2f * 0.82f else 0f

    private val circleRadius: Float
        get() = if (applyShadow) width / 2f - shadowRadius / 2f else width / 2f

    private val innerCircleRadius: Float
        get() = if (applyShadow) width / 2f * 0.82f - shadowRadius / 2f else width / 2f * 0.82f

    private var checked: Boolean = false
    private val showCheckedCircle: Boolean

    init {
        val array = context.obtainStyledAttributes(attr, styleable.RadioButtonWithNumber)
        checkedColor =
            array.getColor(styleable.RadioButtonWithNumber_checked_color, checkedColor)
        uncheckedColor =
            array.getColor(styleable.RadioButtonWithNumber_unchecked_color, uncheckedColor)
        textColor =
            array.getColor(styleable.RadioButtonWithNumber_text_color, textColor)
        showCheckedCircle =
            array.getBoolean(styleable.RadioButtonWithNumber_show_checked_circle, false)
        // An id of -1 or 0 keeps Typeface.DEFAULT; a missing font is logged and leaves typeface
        // null, which the text paint treats as the default face.
        array.getResourceId(styleable.RadioButtonWithNumber_text_font_family, -1).let { resourceId ->
            if (resourceId > 0) {
                typeface = try {
                    ResourcesCompat.getFont(context, resourceId)
                } catch (exception: Resources.NotFoundException) {
                    Log.w("Context", "Cannot get font resource", exception)
                    null
                }
            }
        }
        circleColor =
            array.getColor(styleable.RadioButtonWithNumber_circle_color, Color.WHITE)
        shadowColor =
            array.getColor(styleable.RadioButtonWithNumber_shadow_color, shadowColor)
        array.recycle()
        // A software layer gives the view its own bitmap, so the CLEAR circle erases only this
        // view's pixels, and setShadowLayer also works on circles, which older hardware rendering
        // ignores.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        fillPaint.apply {
            color = uncheckedColor
            isDither = true
        }
        ringPaint.color = uncheckedColor
    }

    /**
     * Only stores the state; nothing is redrawn until something else invalidates the view.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    /**
     * Checking shrinks the hole to reveal the checked color, and unchecking grows it over the
     * disc; the same state only triggers a redraw.
     */
    fun setCheckedAnimated(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            if (checked) {
                shrinkCircle()
            } else {
                expandCircle()
            }
        } else {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring is drawn while unchecked, and also while checked if show_checked_circle is set.
        if (!checked || showCheckedCircle) {
            drawCircleStroke(canvas)
        }
        // A checked view without a ring fills out to circleRadius, over the ring's area; otherwise
        // the disc stays inside the ring.
        val radius = if (checked && !showCheckedCircle) circleRadius else innerCircleRadius
        if (animating) {
            drawSelectedCircle(canvas, radius)
        } else {
            drawFilledCircle(canvas, radius)
        }
        if (checked) {
            drawText(canvas, textPaint, serialNumber)
        }
    }

    /**
     * Centres the ink bounds rather than the advance: bounds with left 2, width 20, height 30 and
     * bottom 0 put x at centre minus 12 and the baseline 15 below centre, so the glyphs span
     * centre ± 15.
     */
    private fun drawText(canvas: Canvas?, paint: Paint, text: String) {
        paint.getTextBounds(text, 0, text.length, textBounds)
        canvas?.drawText(
            text,
            horizontalCenter - textBounds.width() / 2f - textBounds.left,
            verticalCenter + textBounds.height() / 2f - textBounds.bottom,
            paint
        )
    }

    private fun drawCircleStroke(canvas: Canvas) {
        if (applyShadow) {
            circlePaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
        }
        // A stroke is centred on its path, so this radius makes the ring cover innerCircleRadius
        // to circleRadius exactly, e.g. 36.5 to 45.5.
        canvas.drawCircle(
            horizontalCenter,
            verticalCenter,
            innerCircleRadius + circlePaint.strokeWidth / 2,
            circlePaint
        )
    }

    private fun drawSelectedCircle(canvas: Canvas, size: Float) {
        // When unchecking, fillPaint keeps the color from its last draw and loses its shadow.
        if (checked) {
            fillPaint.color = checkedColor
        } else {
            fillPaint.clearShadowLayer()
        }
        canvas.drawCircle(horizontalCenter, verticalCenter, size, fillPaint)
        // Cut out a hole of the animated radius, then fill it with the unchecked color
        canvas.drawCircle(horizontalCenter, verticalCenter, animatedRadius, clearPaint)
        canvas.drawCircle(horizontalCenter, verticalCenter, animatedRadius, ringPaint)
    }

    private fun drawFilledCircle(canvas: Canvas, size: Float) {
        // With shadow, the radius shrinks by half the stroke width, e.g. a checked disc without a
        // ring goes from 45.5 to 41.
        fillPaint.color = checkedColor.takeIf { checked } ?: uncheckedColor
        var radius = size
        if (applyShadow) {
            fillPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
            radius -= circlePaint.strokeWidth / 2
        }
        canvas.drawCircle(horizontalCenter, verticalCenter, radius, fillPaint)
    }

    /**
     * The hole starts as large as the whole disc inside the ring and closes to 0, uncovering the
     * checked color and the text.
     */
    private fun shrinkCircle() {
        animating = true
        ValueAnimator.ofFloat(innerCircleRadius, 0f).apply {
            duration = 250
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                animatedRadius = it.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * The hole grows from 0 until it covers the whole inner disc in the unchecked color, matching
     * what drawFilledCircle draws once animating is cleared.
     */
    private fun expandCircle() {
        animating = true
        ValueAnimator.ofFloat(0f, innerCircleRadius).apply {
            duration = 250
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                animatedRadius = it.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
    }
}
