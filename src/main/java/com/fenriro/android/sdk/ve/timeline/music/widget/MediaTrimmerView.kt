/*
 * Draws a horizontal trimmer over a content area: two handles bound a kept range, the area outside
 * it is shaded, and a vertical cursor marks playback. All positions are pixel offsets from
 * contentAreaStart. onSizeChanged computes the content area and resets the range to its full
 * width, and the setters that take ratios wait for layout before converting them. Touch events
 * pick a drag mode on down, move a handle or the cursor on move, and report through the two
 * listener interfaces on release, giving ranges and cursor values as percents of the content
 * width. onDraw paints shading, border, handles and cursor in that order.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.fenriro.sdk.R
import kotlin.math.roundToInt

/**
 *     This class is handling visual media trimmer view logic
 */
class MediaTrimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Receives cursor events; onCursorProgress fires from every draw, not only during drags, with
     * the cursor as a percent of contentAreaWidth.
     */
    var onTrimmerCursorChangeListener: TrimmerCursorChangeListener? = null
    /**
     * Receives handle presses, handle releases and range updates, where the range is start and end
     * as percents of contentAreaWidth.
     */
    var onTrimmerChangeListener: TrimmerChangeListener? = null

    /**
     * Handle areas in coordinates local to each handle: the left one spans pointerWidth to the
     * left of the start position, the right one pointerWidth to the right of the end position, and
     * both span the full view height.
     */
    private val leftHandleRect = RectF()
    private val rightHandleRect = RectF()

    /**
     * Fills the shaded areas outside the range, or the whole content area when handles are hidden.
     */
    private val fillPaint = Paint()
    /**
     * Draws the player cursor line; its width and color can change after construction through the
     * setters.
     */
    private val strokePaint = Paint()

    private val shadowColor: Int
    private val rightPointer: Drawable
    private val leftPointer: Drawable
    private val borderLine: Drawable

    private var playerPointerWidth: Float
    private var playerPointerColor: Int

    /**
     * Width of each handle, reserved on both sides of the content area so handles at the extremes
     * stay inside the view.
     */
    private val pointerWidth: Float

    /**
     * Left edge of the content area in view pixels, paddingStart plus pointerWidth; startPosition,
     * endPosition and playerPosition are measured from here.
     */
    var contentAreaStart = 0.0f
        private set

    private var contentAreaEnd = 0.0f

    private var contentAreaBottom = 0.0f
    var contentAreaWidth = 0.0f
        private set

    /**
     * Range bounds in pixels from contentAreaStart; minPosition and maxPosition are the smallest
     * and largest allowed distance between start and end, not positions.
     */
    private var startPosition = 0.0f
    private var endPosition = 0.0f
    private var minPosition = 0.0f
    private var maxPosition = 0.0f

    /**
     * The x of the previous touch event, so each move applies only the delta since the last event.
     */
    private var lastTouchX = 0.0f
    private var playerPosition = 0.0f

    private var contentAreaTop = 0.0f
    /**
     * After onSizeChanged this equals contentAreaStart, and playerRange equals contentAreaWidth;
     * they turn touch x and ratios into cursor pixels.
     */
    private var contentOffset = 0.0f

    private var playerRange = 0.0f
    /**
     * One of the MODE_ constants, chosen on touch down, read during moves and reset to MODE_NONE
     * on release or cancel.
     */
    var mode = MODE_NONE
        private set

    init {
        // Each attribute falls back to a library dimension, color or drawable when the layout does
        // not set it; recycle must come after the last read.
        context.obtainStyledAttributes(attrs, R.styleable.MediaTrimmerView).run {
            playerPointerWidth = getDimensionPixelSize(R.styleable.MediaTrimmerView_trimmer_player_pointer_width,
                context.resources.getDimensionPixelSize(R.dimen.media_trimmer_player_pointer_width)
            ).toFloat()
            playerPointerColor = getColor(R.styleable.MediaTrimmerView_trimmer_player_pointer_color, Color.WHITE)
            pointerWidth = getDimensionPixelSize(R.styleable.MediaTrimmerView_trimmer_pointer_width,
                context.resources.getDimensionPixelSize(R.dimen.media_trimmer_pointer_width)
            ).toFloat()
            shadowColor = getColor(R.styleable.MediaTrimmerView_trimmer_shadow_color,
                ContextCompat.getColor(
                    context,
                    R.color.black_a50
                )
            )
            rightPointer = getDrawable(R.styleable.MediaTrimmerView_music_trimmer_right_pointer) ?: resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)
            leftPointer = getDrawable(R.styleable.MediaTrimmerView_music_trimmer_left_pointer) ?: resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)
            // A ColorDrawable reports no intrinsic height, so with this fallback drawBorder uses
            // playerPointerWidth as the strip height.
            borderLine = getDrawable(R.styleable.MediaTrimmerView_music_trimmer_border_line) ?: ColorDrawable(Color.WHITE)

            recycle()
        }

        with(fillPaint) {
            style = Paint.Style.FILL
            setColor(shadowColor)
        }

        with(strokePaint) {
            strokeWidth = playerPointerWidth
            color = playerPointerColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }

    interface TrimmerChangeListener {
        fun onLeftPointerDown()
        fun onRangeChanged(
            timeRander: Range<Float>,
            fromUser: Boolean
        )

        fun onRightPointerDown()
        fun onLeftPointerUp()
        fun onRightPointerUp()
    }

    interface TrimmerCursorChangeListener {
        fun onCursorDown()
        fun onCursorProgress(progress: Float)
        fun onCursorUp()
        fun onCursorReleased(progress: Float)
    }

    /**
     * Shows or hides the trim handles. When hidden, the whole content area is dimmed.
     */
    var trimPointersVisible: Boolean = true
        set(value) {
            // onDraw and onTouchDown read this flag each time, so a redraw is all that is needed;
            // while hidden, every touch drags the cursor.
            field = value
            invalidate()
        }

    /**
     * Set start and end trimmer handles positions on the trimmer view that should be set using
     * ratio to the content area width.
     */
    fun setTrimPositionsRatio(progressRange: Range<Float>) {
        // Ratios are multiplied by playerRange, which is only known after onSizeChanged; for
        // example 0.25 and 0.75 on an 800 px content area give start 200 and end 600. No clamping
        // is applied, and listeners get fromUser false.
        if (isLaidOut && !isLayoutRequested) {
            startPosition = progressRange.lower * playerRange
            endPosition = progressRange.upper * playerRange
            notifyRangeChanged(false)
            invalidate()
        } else {
            // Need to wait for a layout to be performed before the view can be measured
            addOnLayoutChangeListener(object : OnLayoutChangeListener {

                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing itself first makes the listener run only once; layout calls
                    // onSizeChanged before layout listeners, so playerRange is set by now.
                    view.removeOnLayoutChangeListener(this)
                    startPosition = progressRange.lower * playerRange
                    endPosition = progressRange.upper * playerRange
                    notifyRangeChanged(false)
                    invalidate()
                }
            })
        }
    }

    /**
     * Set the minimal trim range.
     */
    fun setMinRangeRatio(minRangeRatio: Float) {
        if (isLaidOut && !isLayoutRequested) {
            // Pixel minimum between the handles, e.g. 0.1 of 800 px is 80 px; onSizeChanged resets
            // it to 0, so it lasts only until the next size change.
            minPosition = contentAreaWidth * minRangeRatio
        } else {
            // Need to wait for a layout to be performed before the view can be measured
            addOnLayoutChangeListener(object : OnLayoutChangeListener {

                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    minPosition = contentAreaWidth * minRangeRatio
                }
            })
        }
    }

    /**
     * Set color of the player cursor
     */
    fun setPlayerPointerColor(colorRes: Int) {
        // The paint is updated without requesting a redraw, so the change shows on the next draw.
        playerPointerColor = ContextCompat.getColor(context, colorRes)
        strokePaint.color = playerPointerColor
    }

    /**
     * Set width/thickness of the player cursor
     */

    fun setPlayerPointerWidth(widthRes: Int) {
        // widthRes is a dimension resource, converted to whole pixels.
        playerPointerWidth = context.resources.getDimensionPixelSize(widthRes).toFloat()
        strokePaint.strokeWidth = playerPointerWidth
    }

    /**
     * Set the current player progress cursor position. Player progress position will be immediately
     * updated on the TrimmerView unless the user is currently dragging.
     */
    fun setPlayerPosition(playerPositionRatio: Float) {
        // Playback updates are ignored during any drag so they don't move the cursor while a
        // handle or the cursor is being dragged.
        if (mode == MODE_NONE) {
            playerPosition = playerPositionRatio * playerRange
            invalidate()
        }
    }

    /**
     * Returns the last known player progress position scaled as a percent over the full range.
     */
    val playerPositionProgress: Float
        get() = playerPosition / contentAreaWidth * 100

    /**
     * Returns the last known range position scaled as a percent over the full range.
     */
    val rangePositionsProgress: Range<Float>
        get() = Range(startPosition / contentAreaWidth * 100, endPosition / contentAreaWidth * 100)

    /**
     * Reports the cursor as a percent, e.g. 300 px on an 800 px content area gives 37.5.
     */
    private fun notifyPlayerPosition() {
        onTrimmerCursorChangeListener?.onCursorReleased(
            playerPosition / contentAreaWidth * 100
        )
    }

    /**
     * Converts pixel bounds to percents of contentAreaWidth, so start 200 and end 600 on 800 px
     * report the range 25 to 75.
     */
    private fun notifyRangeChanged(fromUser: Boolean) {
        onTrimmerChangeListener?.onRangeChanged(
            Range(startPosition / contentAreaWidth * 100, endPosition / contentAreaWidth * 100),
            fromUser
        )
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: paddingStart 16, paddingEnd 16 and pointerWidth 20 on a 400 px wide view give
        // start 36, end 364 and width 328.
        contentAreaStart = paddingStart + pointerWidth
        contentAreaEnd = w - (paddingEnd + pointerWidth)
        contentAreaTop = paddingTop.toFloat()
        contentAreaBottom = h.toFloat() - paddingBottom
        contentAreaWidth = contentAreaEnd - contentAreaStart

        // The indexed set fills left, top, right and bottom; the handle rects stay local and are
        // offset at hit-test and draw time.
        leftHandleRect[-pointerWidth, 0.0f, 0.0f] = h.toFloat()
        rightHandleRect[0.0f, 0.0f, pointerWidth] = h.toFloat()
        RectF(
            -pointerWidth / 2,
            0.0f,
            pointerWidth / 2,
            h.toFloat()
        )
        // A size change discards any earlier range, minimum and cursor, resetting to the full
        // width with no minimum.
        startPosition = 0.0f
        endPosition = contentAreaWidth
        minPosition = 0.0f
        maxPosition = contentAreaWidth

        playerPosition = 0.0f
        contentOffset = contentAreaStart
        playerRange = contentAreaWidth
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The action is compared unmasked, so other actions fall to the no-op branch; cancel is
        // handled like a release so the mode is reset.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            MotionEvent.ACTION_MOVE -> onTouchMove(event)
            MotionEvent.ACTION_UP -> onTouchRelease()
            MotionEvent.ACTION_CANCEL -> onTouchRelease()
            else -> {
                /* no operation */
            }
        }

        // Updated after handling so onTouchMove sees the previous x; returning true keeps later
        // events of the gesture coming to this view.
        lastTouchX = event.x
        return true
    }

    private fun onTouchDown(event: MotionEvent) {
        // Stops a scrolling parent from taking over the gesture once it starts here.
        parent?.requestDisallowInterceptTouchEvent(true)

        // A down while a drag is active leaves the mode unchanged.
        if (mode == MODE_NONE) {
            mode = when {
                // The left handle is tested first, and a touch on neither handle drags the cursor.
                // Example: with contentAreaStart 36, startPosition 100 and pointerWidth 20, x from
                // 116 to 136 hits the left handle.
                trimPointersVisible && isTouchInRect(
                    leftHandleRect,
                    event.x,
                    contentAreaStart + startPosition
                ) -> MODE_DRAG_LEFT_HANDLE
                trimPointersVisible && isTouchInRect(
                    rightHandleRect,
                    event.x,
                    contentAreaStart + endPosition
                ) -> MODE_DRAG_RIGHT_HANDLE
                else -> MODE_DRAG_PLAYER
            }
            when (mode) {
                MODE_DRAG_LEFT_HANDLE -> {
                    onTrimmerChangeListener?.onLeftPointerDown()
                }
                MODE_DRAG_RIGHT_HANDLE -> {
                    onTrimmerChangeListener?.onRightPointerDown()
                }
                MODE_DRAG_PLAYER -> {
                    onTrimmerCursorChangeListener?.onCursorDown()
                }
                else -> {
                }
            }
            invalidate()
        }
    }

    private fun isTouchInRect(
        rect: RectF,
        touchX: Float,
        offset: Float
    ): Boolean {
        // Only x is compared, so any height within the view counts.
        return touchX >= rect.left + offset && touchX <= rect.right + offset
    }

    private fun onTouchMove(event: MotionEvent) {
        when (mode) {
            MODE_DRAG_LEFT_HANDLE -> {
                // The handle moves by the finger's delta rather than to the finger, so grabbing it
                // off-center causes no jump.
                startPosition += event.x - lastTouchX
                // Example with end 600, min 100 and max 800: a start of 550 becomes 500 and -20
                // becomes 0.
                startPosition = clamp(startPosition, endPosition, minPosition, maxPosition)
                // The cursor is pushed ahead of the start handle so it never stays left of the
                // range.
                if (startPosition >= playerPosition) {
                    playerPosition = startPosition
                }
                notifyRangeChanged(true)
            }
            MODE_DRAG_RIGHT_HANDLE -> {
                endPosition += event.x - lastTouchX
                // Example with start 200, min 100, and max and content width 800: an end of 250
                // becomes 300 and 900 becomes 800.
                endPosition = clampEnd(startPosition, endPosition, minPosition, maxPosition)
                if (endPosition <= playerPosition) {
                    playerPosition = endPosition
                }
                notifyRangeChanged(true)
            }
            MODE_DRAG_PLAYER -> {
                // The cursor follows the finger absolutely, limited to the current range; a touch
                // left of the range puts it at startPosition.
                playerPosition = event.x - contentOffset
                playerPosition = playerPosition.coerceAtLeast(startPosition)
                playerPosition = playerPosition.coerceAtMost(endPosition)
            }
            else -> {
                /* no operation */
            }
        }
        invalidate()
    }

    private fun onTouchRelease() {
        when (mode) {
            MODE_DRAG_LEFT_HANDLE -> {
                // Handle releases report the cursor, which may have been pushed, and the final
                // range before the up callback.
                notifyPlayerPosition()
                notifyRangeChanged(true)
                onTrimmerChangeListener?.onLeftPointerUp()
            }
            MODE_DRAG_RIGHT_HANDLE -> {
                notifyPlayerPosition()
                notifyRangeChanged(true)
                
                onTrimmerChangeListener?.onRightPointerUp()
            }
            MODE_DRAG_PLAYER -> {
                // A cursor release reports progress before onCursorUp.
                notifyPlayerPosition()

                onTrimmerCursorChangeListener?.onCursorUp()
            }
            else -> {
            }
        }
        // Reset on every release so setPlayerPosition takes effect again.
        mode = MODE_NONE
        invalidate()
    }

    // Keeps the start handle within the allowed range relative to the end handle
    private fun clamp(
        position: Float,
        otherPosition: Float,
        minRange: Float,
        maxRange: Float
    ): Float {
        // Only the first matching case applies: below zero, then a span wider than maxRange, then
        // one narrower than minRange.
        return when {
            position < 0 -> 0.0f
            position < otherPosition - maxRange -> otherPosition - maxRange
            position > otherPosition - minRange -> otherPosition - minRange
            else -> position
        }
    }

    // Keeps the end handle within the allowed range relative to the start handle and the content width
    private fun clampEnd(
        otherPosition: Float,
        position: Float,
        minRange: Float,
        maxRange: Float
    ): Float {
        // Only the first matching case applies; the content width is checked after both span
        // limits.
        return when {
            position < minRange + otherPosition -> minRange + otherPosition
            position > otherPosition + maxRange -> otherPosition + maxRange
            position > contentAreaWidth -> contentAreaWidth
            else -> position
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With handles shown, the code draws shading outside the range, then the border strips,
        // then the handles; with handles hidden, it shades the whole content area. The cursor is
        // drawn last in both cases so it stays on top.
        if (trimPointersVisible) {
            drawDimmedArea(canvas)
            drawBorder(canvas)
            drawPointers(canvas)
        } else {
            drawTrimmedArea(canvas)
        }

        drawPlayerCursor(canvas)
    }

    private fun drawDimmedArea(canvas: Canvas) {
        // The left shade runs from the content start to the start handle; the right shade runs
        // from the end handle to the content end.
        canvas.drawRect(
            contentAreaStart,
            contentAreaTop,
            contentAreaStart + startPosition,
            contentAreaBottom,
            fillPaint
        )
        canvas.drawRect(
            contentAreaStart + endPosition,
            contentAreaTop,
            contentAreaEnd,
            contentAreaBottom,
            fillPaint
        )
    }

    private fun drawTrimmedArea(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart,
            contentAreaTop,
            contentAreaEnd,
            contentAreaBottom,
            fillPaint
        )
    }

    private fun drawBorder(canvas: Canvas) {
        // The strip height is the drawable's intrinsic height, or the cursor width rounded when
        // the drawable has none.
        val topBorderRadius = borderLine.intrinsicHeight.takeIf { it > 0 } ?: playerPointerWidth.roundToInt()

        borderLine.apply {
            setBounds(
                (contentAreaStart + startPosition).toInt(),
                contentAreaTop.toInt(),
                (contentAreaStart + endPosition).toInt(),
                contentAreaTop.toInt() + topBorderRadius
            )

            draw(canvas)
            canvas.apply {
                save()
                // Flips the canvas about the view's horizontal center, so the same bounds draw a
                // bottom strip: with paddingTop 8 and height 4 on a 100 px tall view, the strip at
                // 8 to 12 is drawn again at 88 to 92.
                scale(1F, -1F, width / 2f, height / 2f)

                draw(canvas)
                // Restores the unflipped canvas so later drawing is not mirrored.
                restore()
            }
        }
    }

    private fun drawPointers(canvas: Canvas) {
        val leftSaveCount = canvas.save()
        // Translating to the handle's x lets the local handle rect serve directly as drawable
        // bounds; restoreToCount in finally restores the canvas even if drawing throws.
        canvas.translate(contentAreaStart + startPosition, contentAreaTop)
        try {
            leftPointer.setBounds(leftHandleRect.left.roundToInt(), leftHandleRect.top.roundToInt(), leftHandleRect.right.roundToInt(), leftHandleRect.bottom.roundToInt())
            leftPointer.draw(canvas)
        } finally {
            canvas.restoreToCount(leftSaveCount)
        }
        val rightSaveCount = canvas.save()
        canvas.translate(contentAreaStart + endPosition, contentAreaTop)
        try {
            rightPointer.setBounds(rightHandleRect.left.roundToInt(), rightHandleRect.top.roundToInt(), rightHandleRect.right.roundToInt(), rightHandleRect.bottom.roundToInt())
            rightPointer.draw(canvas)
        } finally {
            canvas.restoreToCount(rightSaveCount)
        }
    }

    private fun drawPlayerCursor(canvas: Canvas) {
        val borderLineHeight = borderLine.intrinsicHeight
        // The line starts borderLineHeight below the view's top and ends borderLineHeight above
        // contentAreaBottom, at the cursor's x in view pixels.
        canvas.drawLine(
            contentOffset + playerPosition,
            borderLineHeight.toFloat(),
            contentOffset + playerPosition,
            contentAreaBottom - borderLineHeight,
            strokePaint
        )

        // Progress is reported on every draw, so any invalidate, including ones from playback
        // updates, produces a callback.
        onTrimmerCursorChangeListener?.onCursorProgress(
            playerPosition / contentAreaWidth * 100
        )
    }

    /**
     * MODE_NONE means no gesture is active; each of the other three names what the current drag
     * moves.
     */
    companion object {
        /**
         * All possible modes of the TrimmerView.
         */
        private const val MODE_NONE = 0
        private const val MODE_DRAG_LEFT_HANDLE = 1
        private const val MODE_DRAG_RIGHT_HANDLE = 2
        private const val MODE_DRAG_PLAYER = 3
    }
}
