/*
 * An image view that clips its picture to a rounded rectangle and draws a state-list border on top
 * of it. The clip path is rebuilt whenever the size or cornerRadius changes. onSizeChanged resizes
 * the border to fill the view. drawBorder switches the border drawable between the activated state
 * and no state, so the drawable's activated item shows only while drawBorder is true.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.extensions.getDrawableOrNull
import com.fenriro.sdk.core.ui.R

class BorderedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val clipPath = Path()
    private var borderDrawable: StateListDrawable = StateListDrawable()

    var drawBorder: Boolean = false
        get() = field
        set(value) {
            field = value
            // An empty state array selects the drawable's default item.
            val states = if (value) intArrayOf(android.R.attr.state_activated) else IntArray(0)
            borderDrawable.state = states
            invalidate()
        }

    var cornerRadius: Float = 0.0f
        set(value) {
            field = value
            updateClipPath()
            invalidate()
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.BorderedImageView).apply {
            // Setting the value through the setter builds the clip path here while width and
            // height are still 0. onSizeChanged rebuilds it at the real size.
            cornerRadius =
                getDimension(R.styleable.BorderedImageView_bordered_image_corner_radius, 0.0f)

            val borderDrawableId =
                getResourceId(R.styleable.BorderedImageView_bordered_image_border_drawable, 0)
            setBorderDrawable(borderDrawableId)
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The clip is applied before super.onDraw so the image gets rounded corners. The border is
        // drawn afterwards, inside the same clip.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)

        borderDrawable.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
        borderDrawable.setBounds(0, 0, w, h)
    }

    private fun updateClipPath() {
        clipPath.reset()
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    fun setBorderDrawable(@DrawableRes resId: Int) {
        // A missing id, or a drawable that is not a StateListDrawable, falls back to an empty
        // StateListDrawable.
        borderDrawable = context.getDrawableOrNull(resId) as? StateListDrawable
            ?: StateListDrawable()
        requestLayout()
    }
}
