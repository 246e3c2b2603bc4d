/*
 * Draws a colored band over a timeline strip, clipped to a rounded rectangle that the SizeProvider
 * places by width and by an offset back from the view's horizontal middle. The band starts at the
 * middle plus startOffset minus the provider offset. After setStartOffset its right edge is pinned
 * to the middle; after setEndOffset it reaches the middle plus endOffset minus the offset. The
 * color comes from this view's styleable and the corner radius from the container's.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R

internal class TimelineSingleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private val paint: Paint
    private val clipPath = Path()
    private val cornerRadius: Float
    private var fixedStart = false

    private var startOffset: Int = 0
    private var endOffset: Int = 0
    private val bounds = Rect()

    init {
        context.obtainStyledAttributes(
            attr,
            R.styleable.TimelineSingleView
        ).let {
            val color = it.getColor(
                R.styleable.TimelineSingleView_timeline_applying_effect_color,
                ContextCompat.getColor(context, R.color.supernova_a20)
            )
            it.recycle()
            paint = Paint().apply {
                this.color = color
            }
        }

        context.obtainStyledAttributes(
            attr,
            R.styleable.TimelineContainerView
        ).let {
            cornerRadius =
                it.getDimension(R.styleable.TimelineContainerView_timeline_video_corner_radius, 0f)
            it.recycle()
        }
    }

    interface SizeProvider {
        fun width(): Int
        fun offset(): Int
    }

    var actionCallback: SizeProvider? = null

    /**
     * fixedStart is left as it was.
     */
    fun resetOffsets() {
        startOffset = 0
        endOffset = 0
    }

    fun setStartOffset(w: Int) {
        startOffset = w
        fixedStart = true
    }

    fun setEndOffset(x: Int) {
        endOffset = x
        fixedStart = false
    }

    /**
     * With no provider, the offset and width are both 0, so the clip is empty and nothing shows.
     * Example: a 400 px view with offset 50 and width 300 clips x 150 to 450; with startOffset 60
     * and endOffset 120 after setEndOffset, the band spans 210 to 270.
     */
    override fun onDraw(canvas: Canvas) {
        val viewMiddle = measuredWidth / 2
        val offset = actionCallback?.offset() ?: 0
        val width = actionCallback?.width() ?: 0

        clipPath.reset()
        clipPath.addRoundRect(
            viewMiddle - offset.toFloat(),
            0f,
            viewMiddle - offset.toFloat() + width,
            height.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        canvas.clipPath(clipPath)

        val right = if (fixedStart) viewMiddle else viewMiddle + endOffset - offset
        bounds.set(viewMiddle + startOffset - offset, 0, right, height)
        canvas.drawRect(bounds, paint)
    }
}
