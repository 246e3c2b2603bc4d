/*
 * Draws a row of video thumbnails with a pointer the user drags across it. The drag position is
 * turned into a time in the video and reported through ThumbnailCallback. onSizeChanged works out
 * the slot width from the view height and reports how many slots fit. setThumbs supplies the
 * bitmaps, and setThumbsMeta supplies the total duration and how much of the last thumbnail in
 * each range to trim. onDraw center-crops each bitmap into its slot and pulls later slots left by
 * the trimmed widths.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.ve.thumbs.ThumbCollector.ResultVideoThumbsMeta
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * A view used to browse through provided thumbnails with a draggable pointer.
 */
class ThumbnailPickerView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attrs, defStyle) {
    companion object{
        private const val DEFAULT_ASPECT = 16f / 9f

    }

    private val thumbnailHeight: Int
    private val pointerDrawable: Drawable
    private var thumbsMeta: ResultVideoThumbsMeta? = null
    private var maxPointerX = 0f
    private var pointerX = 0f
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val srcRect = Rect()
    private val dstRect = Rect()
    private var thumbTop = 0
    private var thumbWidth = 0
    private var viewWidth = 0f

    var actionCallback: ThumbnailCallback? = null

    interface ThumbnailCallback {
        fun onTimeChanged(timeMs: Long)
        fun onIndexChanged(index: Int)
    }

    private var pointerHalfWidth = 0f

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ThumbnailPickerView)

        thumbnailHeight = array.getDimensionPixelSize(
            R.styleable.ThumbnailPickerView_thumbnail_picker_image_height,
            context.resources.getDimensionPixelSize(R.dimen.thumbnail_picker_image_height)
        )

        pointerDrawable =
            array.getDrawable(R.styleable.ThumbnailPickerView_thumbnail_picker_pointer)
                ?: resources.getDrawable(
                    R.drawable.ic_thumbnail_picker_pointer,
                    context.theme
                )
        array.recycle()
    }

    /**
     * Converts the pointer position into a time within the video and reports it to [actionCallback].
     * */
    private fun dispatchSeekTime() {
        val meta = thumbsMeta ?: return

        // The position is taken as a fraction of the full view width, e.g. pointerX 270 of 1080
        // with 60,000,000 µs gives 15,000,000 µs.
        val seekOffsetMicros =
            ((pointerX / viewWidth).toDouble() * meta.totalDurationMicroSec.toDouble()).roundToLong()
        actionCallback?.onTimeChanged(TimeUnits.microsToMillis(seekOffsetMicros))
    }

    /**
     * Refresh UI to the latest changes
     * */
    fun refreshLayout() {
        // Reruns the size-derived layout with the current size, which also reports the slot count
        // again.
        onSizeChanged(width, height, width, height)
    }

    override fun onDraw(canvas: Canvas) {
        var previousLostWidth = 0
        thumbs.forEachIndexed { index, loadedThumb ->

            val nonNullThumb = loadedThumb ?: placeholderBitmap

            val currentDrawPosition = thumbWidth * index

            // Shifted left by the widths trimmed from earlier thumbs; with thumbWidth 90 and a 0.5
            // remainder at index 2, index 3 starts at 270 - 45 = 225 and covers the trimmed half.
            val drawLeft = (currentDrawPosition - previousLostWidth)
            // Only the last index of each range has an entry; others count as untrimmed.
            val percentage = reminderParts[index] ?: 1.0
            val newLostWidth =
                ((1.0 - percentage) * (thumbWidth.toDouble())).roundToInt()
            val finalLostWidth = newLostWidth
            previousLostWidth += finalLostWidth
            val drawRight = (drawLeft + thumbWidth)

            if (drawRight <= 0 || drawLeft >= viewWidth) {
                return@forEachIndexed
            }
            val top = thumbTop
            val bottom = top + thumbnailHeight
            // Canvas target: the slot's horizontal span in a band thumbnailHeight tall.
            srcRect[drawLeft, top, drawRight] = bottom

            val srcHeight = nonNullThumb.height.toDouble()
            val srcWidth = nonNullThumb.width.toDouble()
            val dstHeight = srcRect.height().toDouble()
            val dstWidth = srcRect.width().toDouble()

            // Center crop to the slot's aspect: for a 1280x720 bitmap into a 90x160 slot,
            // clippedHeight clamps to 0 and clippedWidth is (284.4 - 90) / 284.4 * 1280 / 2 ≈ 437,
            // leaving a 405x720 region.
            val widthScaledDstHeight = srcHeight * dstWidth / srcWidth
            val heightScaledDstWidth = srcWidth * dstHeight / srcHeight

            val clippedHeight =
                ((widthScaledDstHeight - dstHeight) / widthScaledDstHeight * srcHeight / 2.0).coerceAtLeast(
                    0.0
                )
            val clippedWidth =
                ((heightScaledDstWidth - dstWidth) / heightScaledDstWidth * srcWidth / 2.0).coerceAtLeast(
                    0.0
                )

            val left = clippedWidth
            val right = srcWidth - clippedWidth
            val top1 = clippedHeight
            val bottom1 = srcHeight - clippedHeight
            dstRect[left.toInt(), top1.toInt(), right.toInt()] = bottom1.toInt()

            // Draws the cropped region held in dstRect into the canvas area held in srcRect.
            canvas.drawBitmap(nonNullThumb, dstRect, srcRect, paint)
        }
        if (isEnabled) {
            val state = canvas.save()
            canvas.translate(pointerX, 0f)
            try {
                pointerDrawable.draw(canvas)
            } finally {
                canvas.restoreToCount(state)
            }
        }
    }

    private val placeholderBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        thumbWidth = (h / DEFAULT_ASPECT).roundToInt().coerceAtLeast(1)
        // A drawable with no intrinsic width (-1) takes the slot width, and it always spans the
        // full view height.
        pointerDrawable.setBounds(
            0, 0,
            if (pointerDrawable.intrinsicWidth == -1) thumbWidth else pointerDrawable.intrinsicWidth,
            height
        )
        // Keeps the whole pointer inside the view.
        maxPointerX = w.toFloat() - pointerDrawable.bounds.width()
        viewWidth = w.toFloat()
        // Centers the thumbnail band vertically; it goes negative when thumbnailHeight exceeds h.
        thumbTop = (h - thumbnailHeight) / 2

        pointerHalfWidth = pointerDrawable.bounds.width().toFloat() / 2

        // Rounds the slot count up, e.g. w 1000 with thumbWidth 90 gives 11, then 12.
        var thumbIndex = w / thumbWidth
        if (thumbWidth * thumbIndex < w) {
            thumbIndex++
        }

        actionCallback?.onIndexChanged(thumbIndex)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            // Touches are still consumed while disabled, but they do not move the pointer.
            return true
        }
        // Centers the pointer under the finger, then clamps it to the range 0 to maxPointerX.
        pointerX = event.x - paddingLeft - pointerHalfWidth
        pointerX = max(pointerX, 0f)
        pointerX = min(pointerX, maxPointerX)
        dispatchSeekTime()
        invalidate()
        return true
    }

    private var thumbs: List<Bitmap?> = emptyList()
    fun setThumbs(thumbs: List<Bitmap?>) {
        this.thumbs = thumbs
        invalidate()
    }

    private var reminderParts: SparseArray<Double> = SparseArray()
    // Keys are cumulative last indexes, e.g. ranges of 3 and 4 thumbs give keys 2 and 6.
    fun setThumbsMeta(meta: ResultVideoThumbsMeta) {
        thumbsMeta = meta
        reminderParts.clear()
        var counter = 0
        for (i in meta.videoRangesThumbsMeta) {
            counter += i.thumbsCount
            reminderParts.put(counter - 1, i.lastThumbRemainderPart)
        }
        invalidate()
    }

}
