/*
 * Draws a horizontal strip of video thumbnails, each center-cropped into a slot of thumbWidth by
 * thumbHeight and clipped to a rounded rectangle between the horizontal paddings. setThumbsMeta
 * sizes the slots from the view width and records which slot ends each range and what fraction of
 * it is used. setThumbs supplies the bitmaps. onDraw then lays the slots out left to right,
 * pulling later slots left after each partial one. Both setters defer their work to the next
 * layout change while the view is not laid out, so width and height are known when sizes are
 * computed.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.core.view.ViewCompat
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import kotlin.math.roundToInt

class ThumbnailsView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle) {

    private var cornerRadius: Float = 0f
    /**
     * Starts at 1, not 0, so drawing before setThumbsMeta does not produce zero-size slots or a
     * zero divisor in updateSrcRect.
     */
    private var thumbWidth: Int = 1
    private var thumbHeight: Int = 1
    private val srcRect = Rect()
    private val dstRect = Rect()
    private var thumbs: List<Bitmap?> = emptyList()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Maps the slot index of the last thumb of each range to the fraction of it that is used;
     * slots not in the map count as whole (1.0) in onDraw.
     */
    private val reminderParts = SparseArray<Double>()
    private var clipPath = Path()
    /**
     * Drawn in place of null list entries so missing thumbnails still keep their slot and the
     * slots after them stay in position.
     */
    private val emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /**
     * Rounded rectangle spanning the area between the left and right padding over the full height;
     * it depends on width, height, padding and cornerRadius, so it is rebuilt when size or radius
     * changes.
     */
    private fun updateClipPath() {
        clipPath.reset()
        clipPath.addRoundRect(RectF(paddingLeft.toFloat(), 0f, (width - paddingRight).toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
    }

    // Center-crops the bitmap to the aspect ratio of a single thumb
    private fun updateSrcRect(bitmap: Bitmap) {
        val imageHeight = bitmap.height.toDouble()
        val imageWidth = bitmap.width.toDouble()
        val viewHeight = thumbHeight.toDouble()
        val viewWidth = thumbWidth.toDouble()

        val scaledImageHeight = imageHeight * viewWidth / imageWidth
        val scaledImageWidth = imageWidth * viewHeight / imageHeight

        // Only one of top or left is nonzero. For a 200x100 bitmap and a 100x100 slot,
        // scaledImageHeight is 50, so top is negative and clamps to 0; scaledImageWidth is 200, so
        // left is 100/200 * 200 / 2 = 50, giving srcRect (50, 0, 150, 100), the centered square.
        val top = ((scaledImageHeight - viewHeight) / scaledImageHeight * imageHeight / 2).coerceAtLeast(0.0)
        val left = ((scaledImageWidth - viewWidth) / scaledImageWidth * imageWidth / 2).coerceAtLeast(0.0)
        val right = imageWidth - left
        val bottom = imageHeight - top

        srcRect.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        var totalOffset = 0
        thumbs.forEachIndexed { ind, bitmap ->
            val currentBitmap = bitmap ?: emptyBitmap
            val left: Int = paddingLeft + thumbWidth * ind - totalOffset
            // A partial last thumb of a range shifts all following thumbs to the left
            val reminderPart: Double = reminderParts[ind] ?: 1.0
            // The fraction is added after this slot's left is computed, so the slot itself is
            // drawn full width and the next slot overlaps its unused part. With thumbWidth 100,
            // paddingLeft 10 and a fraction of 0.5 at index 5, slot 5 starts at 510 and slot 6 at
            // 560 instead of 610.
            totalOffset += thumbWidth - (thumbWidth * reminderPart).roundToInt()
            val right: Int = left + thumbWidth
            // Slots entirely outside the view are skipped without cropping or drawing.
            if (right > 0 && left < width) {
                dstRect.set(left, 0, right, thumbHeight)
                updateSrcRect(currentBitmap)
                canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint)
            }
        }
    }

    /**
     * Only the clip path is rebuilt here; thumbWidth and thumbHeight change only through
     * setThumbsMeta.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateClipPath()
    }

    fun setCornerRadius(radius: Float) {
        this.cornerRadius = radius
        updateClipPath()
        invalidate()
    }

    fun setThumbs(thumbs: List<Bitmap?>) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            this.thumbs = thumbs
            invalidate()
        } else {
            // The listener removes itself on the first layout change, so the stored list is
            // applied once, after the view has a size.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    this@ThumbnailsView.thumbs = thumbs
                    invalidate()
                }
            })
        }
    }

    fun setThumbsMeta(meta: ThumbCollector.ResultVideoThumbsMeta) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // The last thumb of each range counts only as its fraction. For example, 10 thumbs in
            // two ranges with remainders 0.5 and 0.25 give 10 - 2 + 0.75 = 8.75. On an 875px wide
            // area between the paddings, thumbWidth is then 100.
            val totalThumbsCount: Double =
                meta.totalThumbsCount - meta.videoRangesThumbsMeta.count() + meta.videoRangesThumbsMeta.sumOf { it.lastThumbRemainderPart }
            thumbHeight = height
            thumbWidth = ((width - paddingLeft - paddingRight) / totalThumbsCount).roundToInt()
            reminderParts.clear()
            // Running sum of thumbsCount gives the index of each range's last slot. For ranges of
            // 6 and 4 thumbs, the keys are 5 and 9.
            meta.videoRangesThumbsMeta.fold(0, { key, range ->
                val sizeKey = key + range.thumbsCount
                reminderParts.put(sizeKey - 1, range.lastThumbRemainderPart)
                sizeKey
            })
            invalidate()
        } else {
            // Repeats the laid-out branch once the next layout has set width and height, then
            // detaches itself.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    val totalThumbsCount: Double =
                        meta.totalThumbsCount - meta.videoRangesThumbsMeta.count() + meta.videoRangesThumbsMeta.sumOf { it.lastThumbRemainderPart }
                    thumbHeight = height
                    thumbWidth = ((width - paddingLeft - paddingRight) / totalThumbsCount).roundToInt()
                    reminderParts.clear()
                    meta.videoRangesThumbsMeta.fold(0, { key, range ->
                        val sizeKey = key + range.thumbsCount
                        reminderParts.put(sizeKey - 1, range.lastThumbRemainderPart)
                        sizeKey
                    })
                    invalidate()
                }
            })
        }
    }
}
