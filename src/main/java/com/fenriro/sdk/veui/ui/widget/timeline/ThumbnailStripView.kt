/*
 * Draws a horizontally scrolling row of thumbnails inside a rounded clip, each center-cropped to
 * fill its slot and turned by thumbsRotation. onSizeChanged works out the slot width from the view
 * height and rebuilds imageRect and the clip path, which onDraw then reads on every frame. onDraw
 * picks the first slot from offset and imageScaleFactor and shifts the canvas by the leftover
 * fraction. For each slot it computes a crop with updateSourceRect, then transforms the canvas
 * before drawing the bitmap. The rects, path and matrix are shared fields reused on every draw.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.extensions.toDp
import kotlin.math.roundToInt

/**
 * Custom view drawing a strip of thumbnails on the timeline
 */
class ThumbnailStripView(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            // Re-runs the size logic with the current size so the clip path picks up the new
            // radius.
            onSizeChanged(width, height, width, height)
            invalidate()
        }
    /**
     * Base slot width in pixels, set only in onSizeChanged as 1.25 × height.
     */
    private var thumbWidth = 0

    /**
     * Horizontal scroll position in pixels, measured against slots of thumbWidth ×
     * imageScaleFactor.
     */
    var offset: Double = 0.0

    private var thumbs: List<Bitmap?> = emptyList()

    private val thumbPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val thumbRect = RectF()
    private val rotatedRect = RectF()
    private val sourceRect = Rect()

    private val rotationMatrix = Matrix()

    private val imageRect = RectF()
    private val clipPath = Path()

    var thumbsRotation: Rotation = Rotation.ROTATION_0
        set(value) {
            field = value
            updateImageRect(value)
            invalidate()
        }

    var imageScaleFactor: Double = 1.0
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    var bgColor: Int = Color.WHITE
        set(value) {
            if (field == value) return
            field = value
            bgPaint.color = field
            invalidate()
        }
    private val bgPaint: Paint = Paint().apply {
        color = bgColor
        style = Paint.Style.FILL
    }

    /**
     * Last-resort 1×1 bitmap used when a slot and the list's last entry are both null.
     */
    private val placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    private val imageHeight: Int get() = height

    /**
     * Trims the source symmetrically so it matches the thumbWidth:imageHeight aspect. For example,
     * a 100×100 source with a 50×40 target gives scaledHeight 50 and scaledWidth 40. Then offsetY
     * = (50−40)/50×100/2 = 10 and offsetX goes negative and is clamped to 0, so sourceRect is
     * (0,10,100,90).
     */
    private fun updateSourceRect(source: Bitmap) {
        // calculate crop offset
        val sourceHeight = source.height.toDouble()
        val sourceWidth = source.width.toDouble()
        val targetHeight = imageHeight.toDouble()
        val targetWidth = thumbWidth.toDouble()

        val scaledHeight = targetWidth * sourceHeight / sourceWidth
        val scaledWidth = targetHeight * sourceWidth / sourceHeight

        // Only the axis that overflows gets a positive offset; clamping at zero leaves the other
        // axis uncropped.
        val offsetY = ((scaledHeight - targetHeight) / scaledHeight * sourceHeight / 2).coerceAtLeast(0.0)
        val offsetX = ((scaledWidth - targetWidth) / scaledWidth * sourceWidth / 2).coerceAtLeast(0.0)

        sourceRect.set(offsetX.toInt(), offsetY.toInt(), (sourceWidth - offsetX).toInt(), (sourceHeight - offsetY).toInt())
    }

    /**
     * The clip, rotation and scale all pivot on the slot center, so the image turns in place. For
     * a 90° rotation with height 40 and thumbWidth 50, imageRect is 40×50, so both scale factors
     * become 1.25.
     */
    private fun transformCanvas(canvas: Canvas) {
        val tx = thumbRect.centerX()
        val ty = thumbRect.centerY()
        // clip canvas to avoid painting outside the rect
        canvas.clipRect(thumbRect)
        // rotate here
        canvas.rotate(thumbsRotation.angle.toFloat(), tx, ty)
        // scale here
        canvas.scale(thumbWidth / imageRect.width(), imageRect.height() / imageHeight, tx, ty)
    }

    private fun rotateRect(
        rect: RectF,
        angle: Int
    ) {
        rotationMatrix.setRotate(angle.toFloat(), rect.centerX(), rect.centerY())
        rotationMatrix.mapRect(rect)
    }

    /**
     * For quarter turns the image's width and height are swapped, so transformCanvas can scale the
     * rotated image back to the slot.
     */
    private fun updateImageRect(rotation: Rotation) {
        if (rotation.angle % 180 == 0) {
            imageRect.set(0f, 0f, thumbWidth.toFloat(), imageHeight.toFloat())
        } else {
            imageRect.set(0f, 0f, imageHeight.toFloat(), thumbWidth.toFloat())
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        canvas.drawPath(clipPath, bgPaint)
        // For example, thumbWidth 50, scale 1.0 and offset 120 give thumbStep 50 and
        // fragmentOffset 2.4. So i = 2 and the canvas shifts by 100 − 120 = −20 pixels.
        val thumbStep = thumbWidth * imageScaleFactor
        val fragmentOffset = offset / thumbStep

        val i = fragmentOffset.toInt()
        val fractionX = (i * thumbStep - offset).toFloat()
        canvas.translate(fractionX, 0f)

        // Starts at slot i − 1 (not below 0) and runs to the list's end; the clip path hides slots
        // past the right edge.
        for (j in (i - 1).coerceAtLeast(0) until thumbs.size) {
            val jx = (j - i) * thumbStep
            thumbRect.set(jx.toFloat(), 0f, (jx + thumbStep).toFloat(), imageHeight.toFloat())
            val saveCount = canvas.save()
            try {
                // A null entry falls back to the list's last bitmap, then to the placeholder.
                val source = thumbs[j] ?: thumbs.lastOrNull() ?: placeholderBitmap
                updateSourceRect(source)
                transformCanvas(canvas)
                // Rotating the slot rect and the crop rect about their own centers swaps their
                // sides for quarter turns. roundOut then stores the bounding box back into
                // sourceRect as whole pixels.
                rotateRect(thumbRect, thumbsRotation.angle)
                rotatedRect.set(sourceRect)
                rotateRect(rotatedRect, thumbsRotation.angle)
                rotatedRect.roundOut(sourceRect)
                canvas.drawBitmap(source, sourceRect, thumbRect, thumbPaint)
            } finally {
                // Restoring the save count undoes this slot's clip, rotation and scale, even if
                // drawing throws.
                canvas.restoreToCount(saveCount)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // For example, a 40 px tall view gets 50 px slots.
        thumbWidth = (1.25f * h).roundToInt()
        updateImageRect(thumbsRotation)
        // init path for clipping the view
        with(clipPath) {
            reset()
            // The rounded clip is inset horizontally by 1.toDp() on each side and spans the full
            // height.
            addRoundRect(
                0f + 1.toDp(),
                0f,
                width.toFloat() - 1.toDp(),
                height.toFloat(),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
            )
        }
    }

    fun setThumbs(thumbs: List<Bitmap?>) {
        this.thumbs = thumbs
        invalidate()
    }
}
