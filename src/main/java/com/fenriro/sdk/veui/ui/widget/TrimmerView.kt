/*
 * A horizontal video trimmer that draws a strip of thumbnails, two drag handles around a selected
 * range, dark shading outside that range and a playback line. It reports the range and the
 * playback position in milliseconds through ActionCallback. onSizeChanged lays out the pixel
 * geometry. setParams then maps a TrimmerParams, with durations in microseconds, onto that
 * geometry, so it depends on trackWidth and imageWidth already being set. Touch input picks one of
 * the MODE_ values, which moves a pointer or the scroll offset, and notifyRangeChanged converts
 * those pixels back into time. Nothing is drawn or handled while the video duration is zero.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Scroller
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.resources4.R.color as ColorIds
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.editor.model.TrimmerParams
import com.fenriro.sdk.viewext.tint
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

internal class TrimmerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val bitmapPaint: Paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val trimmerPaint: Paint = Paint()
    private val playerPointerPaint: Paint = Paint()
    private val shadowPaint: Paint =  Paint()
    private val linePaint: Paint = Paint()
    /**
     * Both rects are reused for every thumbnail in drawThumbs instead of being allocated on each
     * frame.
     */
    private val srcRect: Rect = Rect()
    private val dstRect: Rect = Rect()
    /**
     * Drives the fling animation; dispatchDraw reads its position on each frame until the fling
     * ends.
     */
    private val scroller: Scroller = Scroller(context)

    /**
     * Assigned only in onSizeChanged; reading them before the first size change throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lineRect: Rect
    private lateinit var leftPointerRect: Rect
    private lateinit var rightPointerRect: Rect

    /**
     * Pixel offsets measured from trackStart (handles) or lineStart (player line), which both
     * equal imageAreaStart, so all three share one origin and normally stay within 0..trackWidth.
     */
    private var playerPointerX: Int = 0
    private var leftPointerX: Int = 0
    private var rightPointerX: Int = 0

    private var lineStart: Int = 0
    private var lineEnd: Int = 0
    private var lineWidth: Int = 0

    private var trackStart: Int = 0
    private var trackEnd: Int = 0
    private var trackWidth: Int = 0

    private var imageWidth: Int = 0
    private var imageCount: Int = 0
    var imageAreaStart: Int = 0
        private set
    private var imageAreaEnd: Int = 0
    var imageAreaWidth: Int = 0
        private set
    private var contentWidth: Int = 0
    /**
     * Largest scrollOffset, contentWidth minus imageAreaWidth, so the end of the strip can reach
     * the right edge of the image area.
     */
    private var maxScroll: Int = 0

    /**
     * Hold the size from the latest onSizeChanged and are used in place of the view's own getters
     * while drawing.
     */
    private var height: Int = 0
    private var width: Int = 0

    /**
     * Rounded rectangle around the image area; thumbnails and shadows are clipped to it.
     */
    private val clipPath: Path = Path()

    /**
     * Size of one thumbnail before rotation; width and height swap for 90 and 270 degrees.
     */
    private val thumbsRect: RectF = RectF()
    var thumbsRotation: Rotation = Rotation.ROTATION_0
        set(value) {
            field = value

            // thumbsRect must match the new angle before the next draw, because drawThumbs scales
            // by it.
            updateThumbRect(value)

            invalidate()
        }
    /**
     * Drawn only when a thumbnail slot and the first slot are both null.
     */
    private val placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    /**
     * One of the MODE_ constants; chosen on touch down and reset to MODE_NONE on up or cancel.
     */
    var mode = MODE_NONE
        private set
    /**
     * Pixels of the thumbnail strip scrolled past the left edge of the image area, kept within
     * 0..maxScroll.
     */
    private var scrollOffset: Int = 0
    private var videoDurationUs: Long = 0
    /**
     * Microseconds that the full track width stands for; ratio is the visible fraction of the last
     * thumbnail.
     */
    private var rangeDuration: Long = 0
    private var minDurationPx: Int = 0
    private var maxDurationPx: Int = 0
    private var ratio: Double = 0.0
    /**
     * X of the previous touch event, so each move applies only the delta since then.
     */
    private var lastTouchX: Float = 0f
    private var thumbs = emptyList<Bitmap?>()
    /**
     * Used to detect a change of video source and as a guard in setPlayerPosition.
     */
    private var currentParams: TrimmerParams? = null

    var actionCallback: ActionCallback? = null
    private var thumbAnimationView: View? = null

    private val defaultColor: Int
    private val wrongColor: Int
    private val pointerCenterLineColor: Int
    private val borderMargin: Int
    private val sideRectWidth: Int
    private val baseLine: Float
    private val thumbHeight: Int
    private val playerLineHeight: Int
    private val blackLineHeight: Int
    private val rightPointer: Drawable
    private val leftPointer: Drawable
    private val cornerRadius: Float
    private val shadowOffset: Int
    private val borderLine: Drawable

    init {
        trimmerPaint.apply {
            color = Color.WHITE
        }
        playerPointerPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(DimenIds.trim_view_player_pointer)
            strokeCap = Paint.Cap.ROUND
        }
        shadowPaint.apply {
            style = Paint.Style.FILL
            color = Color.argb(180, 0, 0, 0)
        }
        linePaint.apply {
            style = Paint.Style.FILL
            strokeWidth = resources.getDimension(DimenIds.trim_view_lines_stroke_width)
            color = Color.argb(255, 0, 0, 0)
        }

        // Every attribute falls back to a library resource when the layout does not set it;
        // recycle must run after the last read.
        with(context.obtainStyledAttributes(attrs, StyleableAttrs.TrimmerView)) {
            defaultColor = getColor(
                StyleableAttrs.TrimmerView_trimmer_default_color,
                ContextCompat.getColor(context, ColorIds.greenNeon)
            )
            wrongColor = getColor(
                StyleableAttrs.TrimmerView_trimmer_wrong_color,
                ContextCompat.getColor(context, ColorIds.red)
            )
            pointerCenterLineColor = getColor(
                StyleableAttrs.TrimmerView_trimmer_pointer_center_line_color,
                ContextCompat.getColor(context, ColorIds.black)
            )
            borderMargin = getDimensionPixelSize(
                StyleableAttrs.TrimmerView_trimmer_borders_margin,
                context.resources.getDimensionPixelSize(DimenIds.trim_view_borders_margin)
            )
            sideRectWidth = getDimensionPixelSize(
                StyleableAttrs.TrimmerView_trimmer_side_rect_width,
                context.resources.getDimensionPixelSize(DimenIds.trim_view_side_rect_width)
            )
            baseLine = getDimension(
                StyleableAttrs.TrimmerView_trimmer_base_line,
                context.resources.getDimension(DimenIds.trim_view_base_line)
            )
            thumbHeight = getDimensionPixelSize(
                StyleableAttrs.TrimmerView_trimmer_thumb_height,
                context.resources.getDimensionPixelSize(DimenIds.trim_view_thumb_height)
            )
            playerLineHeight = getDimensionPixelSize(
                StyleableAttrs.TrimmerView_trimmer_player_line_height,
                context.resources.getDimensionPixelSize(DimenIds.trim_view_height)
            )
            blackLineHeight = getDimensionPixelSize(
                StyleableAttrs.TrimmerView_trimmer_black_line_height,
                context.resources.getDimensionPixelSize(DimenIds.trim_view_black_line_height)
            )
            rightPointer = getDrawable(StyleableAttrs.TrimmerView_trimmer_right_pointer)
                ?: resources.getDrawable(DrawableIds.bg_trimmer_right_pointer, null)
            leftPointer = getDrawable(StyleableAttrs.TrimmerView_trimmer_left_pointer)
                ?: resources.getDrawable(DrawableIds.bg_trimmer_left_pointer, null)
            playerPointerPaint.apply {
                color = getColor(
                    StyleableAttrs.TrimmerView_video_trimmer_player_pointer_color,
                    ContextCompat.getColor(context, ColorIds.white)
                )
            }
            borderLine =  getDrawable(StyleableAttrs.TrimmerView_trimmer_border_line)
                ?: resources.getDrawable(DrawableIds.ic_trimmer_border_line, null)
            // A zero radius gives a square clip, and a zero offset makes the shadows end exactly
            // at the handles.
            cornerRadius = getDimension(StyleableAttrs.TrimmerView_trimmer_corner_radius, 0f)
            shadowOffset = getDimensionPixelSize(StyleableAttrs.TrimmerView_trimmer_shadow_offset, 0)
            recycle()
        }
    }

    /**
     * Handles only flings, and only while scrolling. Velocity is negated because a swipe to the
     * left must move the content forward, and the fling is bounded to 0..maxScroll horizontally.
     */
    private val gestureDetector: GestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
            ): Boolean {
                if (mode != MODE_SCROLL) return false
                scroller.fling(scrollOffset, 0, -velocityX.roundToInt(), 0, 0, maxScroll, 0, 10)
                invalidate()
                return true
            }
        })

    /**
     * Drawing after super places the trimmer over child views such as the thumbnail animation
     * view.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (videoDurationUs == 0L) return

        // Each frame of a fling moves scrollOffset, reports it as a user change and schedules
        // another frame until the scroller is done.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.currX

            notifyRangeChanged(true)
            invalidate()
        }

        // All y values below are taken relative to the top padding, with baseLine as the top of
        // the thumbnail strip.
        canvas.translate(0f, paddingTop.toFloat())

        // Only thumbnails and shadows are clipped; the handles, border and player line are drawn
        // afterwards and may extend past the rounded area.
        canvas.withSave {
            canvas.clipPath(clipPath)
            drawThumbs(canvas)
            drawLeftShadow(canvas)
            drawRightShadow(canvas)
        }

        drawLeftPointer(canvas)
        drawRightPointer(canvas)
        drawBorderLine(canvas)
        drawPlayerLine(canvas)
    }

    private fun drawLeftShadow(canvas: Canvas) {
        // Starts at the left edge of the strip, or at 0 once the strip has been scrolled past the
        // view's left edge.
        val startX = max(imageAreaStart - scrollOffset, 0)

        // Ends shadowOffset pixels to the right of the left handle, so the shading continues under
        // the handle.
        canvas.drawRect(
            startX.toFloat(),
            baseLine,
            (imageAreaStart + leftPointerX + shadowOffset).toFloat(),
            baseLine + thumbHeight + 1,
            shadowPaint
        )
    }

    private fun drawRightShadow(canvas: Canvas) {
        // Covers from the right handle to the end of the thumbnails, at least to the image area's
        // right edge, at most to the view width. Example: imageAreaStart 60, 10 thumbs of 80 px
        // and scrollOffset 500 give 360; with imageAreaWidth 960 the max is 1020, then capped by
        // width.
        val stopX = min(
            max(-scrollOffset + thumbs.size * imageWidth + imageAreaStart,
                imageAreaStart + imageAreaWidth
            ),
            /* Max X coordinate in the view coordinates */ width
        )

        canvas.drawRect(
            (trackStart + rightPointerX - shadowOffset).toFloat(),
            baseLine,
            stopX.toFloat(),
            baseLine + thumbHeight + 1,
            shadowPaint
        )
    }

    private fun drawLeftPointer(canvas: Canvas) {
        canvas.save()
        // After this translate, leftPointerRect is relative to the handle position; it spans
        // -sideRectWidth..0, so the handle sits just left of the range edge.
        canvas.translate((trackStart + leftPointerX).toFloat(), baseLine)

        // The bounds grow by half the line stroke at the top and bottom so the handle covers the
        // border line's edges.
        leftPointer.setBounds(
            /* left = */ leftPointerRect.left,
            /* top = */ leftPointerRect.top - (linePaint.strokeWidth / 2).toInt(),
            /* right = */ leftPointerRect.right,
            /* bottom = */ leftPointerRect.bottom + (linePaint.strokeWidth / 2).toInt()
        )

        leftPointer.draw(canvas)
        // Draws the handle's center line at its middle, vertically centered on the view height;
        // subtracting baseLine cancels the vertical translate.
        canvas.drawLine(
            -sideRectWidth / 2f,
            ((height / 2) - (blackLineHeight / 2)).toFloat() - baseLine,
            -sideRectWidth / 2f,
            ((height / 2) + (blackLineHeight / 2)).toFloat() - baseLine,
            linePaint,
        )

        canvas.restore()
    }

    private fun drawRightPointer(canvas: Canvas) {
        canvas.save()
        // Mirror of the left handle: rightPointerRect spans 0..sideRectWidth, right of the range
        // edge.
        canvas.translate((trackStart + rightPointerX).toFloat(), baseLine)

        rightPointer.setBounds(
            /* left = */ rightPointerRect.left,
            /* top = */ rightPointerRect.top - (linePaint.strokeWidth / 2).toInt(),
            /* right = */ rightPointerRect.right,
            /* bottom = */ rightPointerRect.bottom + (linePaint.strokeWidth / 2).toInt()
        )

        rightPointer.draw(canvas)
        canvas.drawLine(
            sideRectWidth / 2f,
            ((height / 2) - (blackLineHeight / 2)).toFloat() - baseLine,
            sideRectWidth / 2f,
            ((height / 2) + (blackLineHeight / 2)).toFloat() - baseLine,
            linePaint,
        )

        canvas.restore()
    }

    private fun drawBorderLine(canvas: Canvas) {
        // Top y of the border, raised by half the stroke so it lines up with the grown handle
        // bounds.
        val startX = baseLine - (linePaint.strokeWidth / 2)

        // Stretches horizontally between the two handle positions and covers thumbHeight
        // vertically.
        borderLine.setBounds(
            trackStart + leftPointerX,
            startX.roundToInt(),
            trackStart + rightPointerX,
            ceil(startX + thumbHeight).toInt(),
        )

        borderLine.draw(canvas)
    }

    private fun drawPlayerLine(canvas: Canvas) {
        val x = (lineStart + playerPointerX).toFloat()
        // Centers the line vertically on the strip. Example: playerLineHeight 60 and thumbHeight
        // 48 give top = baseLine - 6 and a bottom of baseLine + 54.
        val top = baseLine - (playerLineHeight - thumbHeight) / 2

        canvas.drawLine(
            /* startX = */ x,
            /* startY = */ top,
            /* stopX = */ x,
            /* stopY = */ top + playerLineHeight,
            /* paint = */ playerPointerPaint
        )
    }

    private fun drawThumbs(canvas: Canvas) {
        for (i in thumbs.indices) {
            // Thumbnail i starts at imageAreaStart + i * imageWidth - scrollOffset; only the last
            // one is narrowed by ratio, so ratio 0.5 with imageWidth 80 gives a 40 px last
            // thumbnail.
            val dxLeft = -scrollOffset + i * imageWidth + imageAreaStart
            val thumbScale = if (i == thumbs.lastIndex) ratio else 1.0
            val dxRight = dxLeft + (imageWidth * thumbScale).roundToInt()

            // Thumbnails entirely outside the view are skipped.
            if (dxRight <= 0 || dxLeft >= width) {
                continue
            }

            dstRect.set(dxLeft, baseLine.roundToInt(), dxRight, baseLine.roundToInt() + thumbHeight)

            val countToRestore = canvas.save()
            try {
                // A missing thumbnail falls back to the first one, then to the 1x1 placeholder.
                val thumb = thumbs[i] ?: thumbs.firstOrNull() ?: placeholderBitmap

                val cx = dstRect.centerX().toFloat()
                val cy = dstRect.centerY().toFloat()
                // For 90 degrees, thumbHeight 50 and imageWidth 40, both scale factors are 50 / 40
                // = 1.25, so the rotated image still fills the clipped destination.
                canvas.apply {
                    // Rotation applies in the current coordinate system AABB
                    clipRect(dstRect)
                    // So, we need get our correct rotation center
                    rotate(thumbsRotation.angle.toFloat(), cx, cy)

                    // scale so the rotated thumb covers the destination rect
                    scale(
                        thumbsRect.width() / dstRect.width(),
                        dstRect.height() / thumbsRect.height(),
                        cx, cy
                    )
                }

                // Crop bitmap by CENTER_CROP principle
                val bitmapHeightToWidthRatio = thumb.height / thumb.width.toDouble()
                // Center-crop example: a 100x200 bitmap (ratio 2) into a 40x50 rect (ratio 1.25)
                // gives cropHeightFactor 0.375, so cropOffsetY 37.5; cropWidthFactor is -0.6, so
                // cropOffsetX is clamped to 0.
                val rectHeightToWidthRatio = dstRect.height() / dstRect.width().toDouble()
                val cropHeightFactor = (bitmapHeightToWidthRatio - rectHeightToWidthRatio) / bitmapHeightToWidthRatio
                val cropWidthFactor = (1 / bitmapHeightToWidthRatio - 1 / rectHeightToWidthRatio) * bitmapHeightToWidthRatio

                // ensure that cropOffset is non-negative
                val cropOffsetY = (cropHeightFactor * thumb.height / 2.0).coerceAtLeast(0.0)
                val cropOffsetX = (cropWidthFactor * thumb.width / 2.0).coerceAtLeast(0.0)

                // Trims the same amount from both sides, so the source keeps the destination's
                // aspect ratio; in the example above the source is 100x125.
                srcRect.set(
                    cropOffsetX.toInt(), cropOffsetY.toInt(),
                    (thumb.width - cropOffsetX).toInt(),
                    (thumb.height - cropOffsetY).toInt()
                )

                canvas.drawBitmap(thumb, srcRect, dstRect, bitmapPaint)
            } finally {
                // Restoring in finally keeps this thumbnail's clip, rotation and scale from
                // reaching the next thumbnail or the later drawing.
                canvas.restoreToCount(countToRestore)
            }
        }
    }

    /**
     * Hit test on x only, with both ends inclusive; the rect is shifted by pos into view
     * coordinates.
     */
    private fun isInside(rect: Rect, x: Int, pos: Int) = x in rect.left + pos..rect.right + pos

    /**
     * The checks run in order, so where the player line overlaps a handle, seeking wins. Grabbing
     * a handle moves the player line onto it, and a touch anywhere else scrolls.
     */
    private fun onTouchDown(event: MotionEvent) {
        // A new down event while a gesture is still active is ignored.
        if (mode != MODE_NONE) {
            return
        }
        val x = event.getX(0).roundToInt()

        mode = when {
            isInside(lineRect, x, lineStart + playerPointerX) -> MODE_SEEK
            isInside(leftPointerRect, x, trackStart + leftPointerX) -> MODE_DRAG_LEFT.also {
                playerPointerX = leftPointerX
            }
            isInside(rightPointerRect, x, trackStart + rightPointerX) -> MODE_DRAG_RIGHT.also {
                playerPointerX = rightPointerX
            }
            else -> MODE_SCROLL
        }

        notifyRangeChanged(true)
        invalidate()
    }

    private fun onTouchUp() {
        // The final report carries isByUser false and signals that the gesture has ended.
        mode = MODE_NONE
        notifyRangeChanged(false)
        invalidate()
    }

    private fun onTouchMove(event: MotionEvent) {
        // Moves are applied as deltas rounded to whole pixels.
        val dx = (event.x - lastTouchX).roundToInt()
        when (mode) {
            MODE_SEEK -> {
                playerPointerX += dx

                // While seeking, the player line stays between the two handles.
                playerPointerX = max(playerPointerX, leftPointerX)
                playerPointerX = min(playerPointerX, rightPointerX)
            }
            MODE_DRAG_LEFT -> {
                leftPointerX += dx
                leftPointerX = clampPointer(leftPointerX, rightPointerX, minDurationPx, maxDurationPx)
                playerPointerX = leftPointerX
            }
            MODE_DRAG_RIGHT -> {
                rightPointerX += dx
                rightPointerX = clampRight(leftPointerX, rightPointerX, minDurationPx, maxDurationPx)
                playerPointerX = rightPointerX
            }
            MODE_SCROLL -> {
                // Content moves opposite to the finger, so the offset goes down as the finger
                // moves right.
                scrollOffset -= dx

                scrollOffset = max(scrollOffset, 0)
                scrollOffset = min(scrollOffset, maxScroll)
            }
            else -> return
        }

        notifyRangeChanged(true)
        invalidate()
    }

    /**
     * Scroll pixels map to time through contentWidth and videoDurationUs, pointer pixels through
     * trackWidth and rangeDuration. Example: scrollOffset 400 of 1600 over 20 s is 5,000,000 us;
     * leftPointerX 160 of 640 over 8 s is 2,000,000 us; the range then starts at 7000 ms.
     */
    private fun notifyRangeChanged(isByUser: Boolean, notify: Boolean = true) {
        val scrollOffsetUs =
            (scrollOffset / contentWidth.toDouble() * videoDurationUs).roundToLong()
        val leftPointerUs =
            (leftPointerX / trackWidth.toDouble() * rangeDuration).roundToLong()
        val rightPointerUs =
            (rightPointerX / trackWidth.toDouble() * rangeDuration).roundToLong()
        val playerPointerUs =
            (playerPointerX / trackWidth.toDouble() * rangeDuration).roundToLong()
        // Clamps the reported position into the range, even if setPlayerPosition placed the line
        // outside it.
        val safePlayerPointerUs = min(max(playerPointerUs, leftPointerUs), rightPointerUs)

        val videoStartMs = TimeUnit.MICROSECONDS.toMillis(leftPointerUs + scrollOffsetUs)
        val videoEndMs = TimeUnit.MICROSECONDS.toMillis(rightPointerUs + scrollOffsetUs)
        if (notify) {
            actionCallback?.onRangeChanged(
                videoPositionRangeMs = Range(videoStartMs, videoEndMs),
                videoPositionMs = TimeUnit.MICROSECONDS.toMillis(scrollOffsetUs + safePlayerPointerUs),
                isByUser = isByUser
            )
        }
    }

    /**
     * Ensure that the range can't go below the minimum or above the maximum duration
     */
    private fun clampRight(leftPointerX: Int, rightPointerRawX: Int, minDurationPx: Int, maxDurationPx: Int): Int {
        // Checked in order, so the minimum length wins over the track limit. Example: leftPointerX
        // 100, min 160, max 400, trackWidth 640: raw 150 gives 260, and raw 600 or 700 gives 500.
        val min = leftPointerX + minDurationPx
        if (rightPointerRawX < min) return min

        val max = leftPointerX + maxDurationPx
        if (rightPointerRawX > max) return max.coerceAtMost(trackWidth)

        if (rightPointerRawX > trackWidth) return trackWidth

        return rightPointerRawX
    }

    /**
     * Ensure that the range can't go below the minimum or above the maximum duration
     */
    private fun clampPointer(board: Int, otherBoard: Int, minDurationPx: Int, maxDurationPx: Int): Int {
        // Used for the left handle, with the right handle as otherBoard. Example: otherBoard 500,
        // min 160, max 400: board -10 gives 0, board 50 gives 100, and board 400 gives 340.
        if (board < 0) return 0

        val min = otherBoard - maxDurationPx
        if (board < min) return min

        val max = otherBoard - minDurationPx
        if (board > max) return max

        return board
    }

    private fun clearThumbs() {
        // The empty list makes drawThumbs draw nothing until setThumbs is called again.
        thumbs = emptyList()
        invalidate()
    }

    private fun updateThumbRect(thumbsRotation: Rotation) {
        // For 90 and 270 degrees the sides swap, so the rotated image fills the destination rect.
        if (thumbsRotation.angle % 180 == 0) {
            thumbsRect.set(0f, 0f, imageWidth.toFloat(), thumbHeight.toFloat())
        } else {
            thumbsRect.set(0f, 0f, thumbHeight.toFloat(), imageWidth.toFloat())
        }
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        height = newHeight
        width = newWidth

        // thumb width is 0.8 of the thumb height
        imageWidth = (thumbHeight * 0.8f).roundToInt()
        updateThumbRect(thumbsRotation)
        imageCount = (width - 2 * (borderMargin + sideRectWidth)) / imageWidth
        imageAreaWidth = imageCount * imageWidth
        imageAreaStart = (width - imageAreaWidth) / 2
        imageAreaEnd = imageAreaStart + imageAreaWidth

        // Both handles use the right handle's intrinsic height, capped at the strip height and
        // centered on it.
        val pointerHeight = rightPointer.intrinsicHeight.coerceAtMost(thumbHeight)
        val pointerTop = (thumbHeight - pointerHeight) / 2
        val pointerBottom = pointerTop + pointerHeight
        leftPointerRect = Rect(-sideRectWidth, pointerTop, 0, pointerBottom)
        rightPointerRect = Rect(0, pointerTop, sideRectWidth, pointerBottom)
        lineRect = Rect(-sideRectWidth / 2, 0, sideRectWidth / 2, thumbHeight)

        trackStart = imageAreaStart
        trackEnd = imageAreaEnd
        trackWidth = trackEnd - trackStart

        // Each size change resets the handles to the full track and the player line to its start;
        // setParams replaces these limits with values from the params.
        maxDurationPx = trackWidth
        leftPointerX = 0
        rightPointerX = maxDurationPx
        playerPointerX = 0

        lineStart = trackStart
        lineEnd = trackEnd
        lineWidth = lineEnd - lineStart

        minDurationPx = maxDurationPx / MIN_DURATION_RATIO

        // Lets the listener produce thumbnails at this size and count per screen.
        actionCallback?.onThumbParamsChanged(
            ThumbParams(
                imageWidth,
                thumbHeight,
                imageCount
            )
        )

        // Fits the animation view to the thumbnail area; the cast relies on the child being inside
        // this FrameLayout.
        thumbAnimationView?.let {
            val layoutParams = it.layoutParams as LayoutParams
            layoutParams.width = imageAreaWidth
            layoutParams.height = thumbHeight
            it.layoutParams = layoutParams
        }
        clipPath.apply {
            reset()
            addRoundRect(
                imageAreaStart.toFloat(),
                baseLine,
                imageAreaEnd.toFloat(),
                baseLine + thumbHeight,
                cornerRadius,
                cornerRadius,
                Path.Direction.CW,
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Height is at least thumbHeight; width is taken from the spec as given.
        val height = measuredHeight.coerceAtLeast(thumbHeight)

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches are ignored until setParams sets a nonzero duration; after that every event is
        // consumed.
        if (videoDurationUs == 0L) return false

        event?.let {
            // The detector sees every event first so it can recognize a fling when the finger
            // lifts.
            gestureDetector.onTouchEvent(event)

            // Raw action values are compared, so down and up events of extra fingers do not match
            // and fall through.
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    onTouchDown(it)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    onTouchUp()
                }
                MotionEvent.ACTION_MOVE -> {
                    onTouchMove(it)
                }
            }

            // Updated after handling, so the next move measures its delta from this event.
            lastTouchX = it.x
        }


        return true
    }

    /**
     * Reads trackWidth, imageWidth and imageAreaWidth, so it must come after the first
     * onSizeChanged.
     */
    fun setParams(newParams: TrimmerParams) {
        videoDurationUs = newParams.totalVideoDurationMicroSec
        rangeDuration = newParams.durationScreenScaleMicroSec
        ratio = newParams.lastImageReminderPart

        // Reset placeholder when video changed
        if (newParams.videoSourceUri != currentParams?.videoSourceUri) {
            // A new source shows the animation view again and drops the old thumbnails.
            thumbAnimationView?.isVisible = true
            clearThumbs()
        }

        currentParams = newParams

        // The minimum duration of the item in micro seconds
        // The min duration, as if we would zoom in to the fully
        // TrimmerView width
        // on the visual layer of the trimmer to this duration
        minDurationPx = ceil(
            trackWidth.toDouble() * newParams.minItemDurationMicroSec
                    / newParams.durationScreenScaleMicroSec
        ).toInt()
        // The max duration, as if we would zoom in to the fully
        // TrimmerView width
        // on the visual layer of the trimmer to this duration
        maxDurationPx = floor(
            trackWidth.toDouble() * TimeUnits.millisToMicros(newParams.availableDurationMs)
                    / newParams.durationScreenScaleMicroSec
        ).toInt()

        // Subtracts the unused part of the last thumbnail. Example: 20 thumbnails of 80 px with
        // ratio 0.25 give 1600 - 60 = 1540 px, and maxScroll 1540 - 640 = 900.
        val intRatio = ((1 - ratio) * imageWidth).roundToInt()
        contentWidth = newParams.totalThumbsCount * imageWidth - intRatio
        maxScroll = contentWidth - imageAreaWidth

        // Time where scrolling puts the range's upper end at the track's right edge. Example:
        // upper 12000 ms with an 8 s range gives 4,000,000 us, which over 20 s of video is 308 px.
        val scrollableRangeEndUs = max(
            TimeUnits.millisToMicros(newParams.videoPositionRangeMs.upper) - rangeDuration, 0L
        )

        scrollOffset =
            min(((scrollableRangeEndUs.toDouble() / videoDurationUs) * contentWidth).roundToInt(), maxScroll)

        // Continuing the example: a lower end of 6000 ms is 2,000,000 us past the scroll point, so
        // 160 px, and the upper end gives 640 px.
        leftPointerX =
            (max(
                TimeUnits.millisToMicros(newParams.videoPositionRangeMs.lower) - scrollableRangeEndUs, 0L
            )
                    .toDouble() / rangeDuration * trackWidth).roundToInt()

        // According to the desired range are checked the need to resize the trimmer
        // but they cannot exceed the width trackWidth
        rightPointerX =
            min(
                (max(
                    TimeUnits.millisToMicros(newParams.videoPositionRangeMs.upper) - scrollableRangeEndUs, 0L
                )
                        .toDouble() / rangeDuration * trackWidth).roundToInt(), trackWidth
            )

        // The player line starts at the left handle.
        playerPointerX = leftPointerX

        invalidate()
    }

    /**
     * Inverse of the player mapping in notifyRangeChanged. Example: 9000 ms with a 4 s scroll
     * offset is 5 s, which is 400 px on a 640 px line over 8 s. The result is not clamped to the
     * handles, and the call is ignored before the first setParams.
     */
    fun setPlayerPosition(positionMs: Long) {
        if (currentParams == null) {
            return
        }

        val scrollOffsetUs =
            (scrollOffset / contentWidth.toDouble() * videoDurationUs).roundToLong()
        val lpUs = TimeUnits.millisToMicros(positionMs) - scrollOffsetUs

        playerPointerX = (lpUs.toDouble() / rangeDuration * lineWidth).roundToInt()

        invalidate()
    }

    fun setThumbAnimationView(animationView: View) {
        thumbAnimationView = animationView
        // The view becomes a child, so it is drawn under the trimmer overlays; onSizeChanged sizes
        // it.
        addView(animationView)
    }

    fun setThumbs(thumbs: List<Bitmap?>) {
        // The animation view is hidden once the last slot holds a bitmap; empty slots before it
        // draw the first thumbnail.
        if (thumbs.lastOrNull() != null) {
            thumbAnimationView?.isGone = true
        }
        this.thumbs = thumbs

        invalidate()
    }

    /**
     * Changes the color of the trimmer
     *
     * @param isDefaultState changes to the default color, otherwise (false) wrongColor is set.
     */
    fun setTrimmerState(isDefaultState: Boolean) {
        val color = if (isDefaultState) defaultColor else wrongColor
        trimmerPaint.color = color
        // An empty state or state_activated lets the border drawable change its look through its
        // states.
        borderLine.state = if (isDefaultState) IntArray(0) else intArrayOf(android.R.attr.state_activated)
        linePaint.color = pointerCenterLineColor
        leftPointer.tint(color)
        rightPointer.tint(color)
        invalidate()
    }

    /**
     * onRangeChanged gets isByUser true during touches and flings, and false when a touch ends.
     */
    internal interface ActionCallback {
        fun onRangeChanged(
            videoPositionRangeMs: Range<Long>,
            videoPositionMs: Long,
            isByUser: Boolean
        )

        /**
         * Called with the thumb image params computed for the current view size.
         */
        fun onThumbParamsChanged(thumbParams: ThumbParams)
    }

    /**
     * imagesCountPerScreen is the number of whole thumbnails that fit in the image area.
     */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        val imagesCountPerScreen: Int
    )

    /**
     * Touch modes stored in mode; only one is active during a gesture.
     */
    companion object {
        internal const val MODE_NONE = 0
        internal const val MODE_DRAG_LEFT = 1
        internal const val MODE_DRAG_RIGHT = 2
        internal const val MODE_SEEK = 3
        internal const val MODE_SCROLL = 4

        // min duration should be a quarter of track width
        private const val MIN_DURATION_RATIO = 4
    }
}
