/*
 * Clips an image view's drawing to a rounded rectangle inside its padding, with the corner radius
 * from the radius attribute or property. The clip path is cached; the radius setter and onMeasure
 * set pathDirty to false, and the next onDraw rebuilds the path and sets it to true.
 */
package com.fenriro.sdk.gallery.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.fenriro.sdk.R.styleable

class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    private var pathDirty = false
    private val path = Path()

    /**
     * A 200×100 view with 10 px padding and radius 16 gives the rect 10,10 to 190,90 with 16 px
     * corners.
     */
    private fun updatePath() {
        path.reset()
        path.addRoundRect(
            RectF(
                paddingStart.toFloat(), paddingTop.toFloat(),
                (width - paddingEnd).toFloat(), (height - paddingBottom).toFloat()
            ),
            radius, radius, Path.Direction.CW
        )
    }

    var radius: Float = 0f
        set(value) {
            field = value
            pathDirty = false
            invalidate()
        }

    init {
        context.obtainStyledAttributes(attrs, styleable.RoundedImageView).also { typedArray ->
            radius = typedArray.getDimension(styleable.RoundedImageView_radius, 0f)
        }.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        if (!pathDirty) {
            updatePath()
            pathDirty = true
        }
        // Clipping before super.onDraw cuts everything the image view draws to the rounded shape.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        pathDirty = false
    }
}
