package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.editor.R

/**
 * ConstraintLayout which has ability to draw its content with rounded angles.
 */
class RoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle) {
    /**
     * Rebuilt in onSizeChanged and on a new radius, and applied on every dispatchDraw.
     */
    private val clipPath: Path = Path()

    /**
     * Corner radius of this layout in pixels. Can also be set with the attribute
     * [R.styleable.RoundedConstraintLayout_constraintCornerRadius].
     */
    var cornerRadius = 0
        set(value) {
            field = value
            // The clip path is rebuilt at the current size with the new radius.
            onSizeChanged(width, height, width, height)
            invalidate()
        }

    init {
        context.obtainStyledAttributes(attr, R.styleable.RoundedConstraintLayout).apply {
            cornerRadius = getDimensionPixelSize(
                R.styleable.RoundedConstraintLayout_constraintCornerRadius,
                0
            )
            recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // dispatchDraw draws only children, so the layout's own background is not clipped.
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        clipPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW
        )
    }
}
