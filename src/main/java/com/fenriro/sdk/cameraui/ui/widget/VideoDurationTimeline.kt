/*
 * Renders a draggable duration picker: a rounded bar spanning minDurationMs to maxDurationMs, with
 * tick lines, a cursor, and the part up to recordedDurationMs painted as recorded. Touches move
 * cursorX, which xToDurationMs turns into a duration rounded down to 100 ms and reports through
 * onActionCallback. durationToX maps durations back to pixels, both for drawing and for the touch
 * barrier. After the first layout the cursor starts at the right edge and one duration is emitted.
 * Colors, sizes, tick spacing and disabled alpha are read once from styled attributes in init,
 * each with a default.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.fenriro.sdk.resources.Colors
import com.fenriro.sdk.resources.Dimens
import com.fenriro.sdk.resources.Styleables
import kotlin.math.max
import kotlin.math.min

class VideoDurationTimeline @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * The minimum timeline duration bound, in milliseconds.
     */
    var minDurationMs = 0L
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The maximum timeline duration bound, in milliseconds.
     */
    var maxDurationMs = 0L
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The recorded duration, in milliseconds.
     */
    var recordedDurationMs = 0L
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The receiver of user actions.
     */
    var onActionCallback: DurationActionCallback? = null

    /**
     * Defines an action callback for Timeline user interactions.
     */
    interface DurationActionCallback {
        /**
         * Called on first layout, on every down or move touch, and on touch up, each time with the
         * value of getRequestedDurationMs.
         */
        fun onDurationRequested(durationMs: Long)
    }

    /**
     * The X position of default bar gauge.
     */
    private var cursorX = 0f

    private val defaultBackgroundPaint = Paint()
    private val recordedBackgroundPaint = Paint()
    private val defaultLinesPaint = Paint().apply { isAntiAlias = true }
    private val recordedLinesPaint = Paint().apply { isAntiAlias = true }
    private val cursorPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val maskClipPath = Path()

    private val linesWidth: Float
    private val linesHeightPercent: Float
    private val linesIntervalMs: Long

    private val cornerRadius: Float
    private val disabledAlpha: Float

    init {
        // When the view already has a valid layout, width is known and the cursor can be placed
        // right away. Otherwise a one-shot layout listener places it.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            cursorX = width.toFloat()

            emitRequestedDuration()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself at once so only the first layout moves the
                    // cursor to the end; later layouts keep the user's position.
                    v.removeOnLayoutChangeListener(this)

                    cursorX = width.toFloat()

                    emitRequestedDuration()
                }
            })
        }

        // Every value below falls back to a resource or literal default when the attribute is
        // absent.
        val array = context.obtainStyledAttributes(attr, Styleables.VideoDurationTimeline)

        defaultBackgroundPaint.color = array.getColor(
            Styleables.VideoDurationTimeline_video_duration_timeline_default_background_color,
            ContextCompat.getColor(
                context,
                Colors.black50
            )
        )

        recordedBackgroundPaint.color = array.getColor(
            Styleables.VideoDurationTimeline_video_duration_timeline_recorded_background_color,
            ContextCompat.getColor(
                context,
                Colors.white90
            )
        )

        linesWidth = array.getDimension(
            Styleables.VideoDurationTimeline_video_duration_timeline_lines_width,
            context.resources.getDimension(Dimens.video_duration_timeline_line_width)
        )

        linesHeightPercent =
            array.getFloat(Styleables.VideoDurationTimeline_video_duration_timeline_lines_height_percent, 0.2f)

        linesIntervalMs = array.getInt(Styleables.VideoDurationTimeline_video_duration_timeline_lines_interval_ms, 1000).toLong()

        defaultLinesPaint.color = array.getColor(
            Styleables.VideoDurationTimeline_video_duration_timeline_default_lines_color,
            ContextCompat.getColor(
                context,
                Colors.yellow
            )
        )

        recordedLinesPaint.color = array.getColor(
            Styleables.VideoDurationTimeline_video_duration_timeline_recorded_lines_color,
            ContextCompat.getColor(
                context,
                Colors.white50
            )
        )

        val cursorWidth = array.getDimension(
            Styleables.VideoDurationTimeline_video_duration_timeline_cursor_width,
            context.resources.getDimension(Dimens.video_duration_timeline_pointer_width)
        )

        val cursorColor = array.getColor(
            Styleables.VideoDurationTimeline_video_duration_timeline_cursor_color,
            ContextCompat.getColor(
                context,
                Colors.white
            )
        )

        cursorPaint.strokeWidth = cursorWidth
        cursorPaint.color = cursorColor

        cornerRadius = array.getDimension(
            Styleables.VideoDurationTimeline_video_duration_timeline_corner_radius,
            context.resources.getDimension(Dimens.video_duration_timeline_corner_radius)
        )

        disabledAlpha = array.getFloat(Styleables.VideoDurationTimeline_video_duration_timeline_disabled_alpha, 0.5f)

        // The TypedArray is recycled only after all values have been read from it.
        array.recycle()
    }

    private fun xToDurationMs(x: Float): Long {
        // Example: width 500, min 1000, max 11000 and x 250 give 250 * 10000 / 500 + 1000 = 6000.
        val interval = (x * (maxDurationMs - minDurationMs) / width).toLong() + minDurationMs

        // Integer division truncates to a multiple of 100, so 6049 becomes 6000.
        return interval / 100 * 100
    }

    /**
     * Converts given duration into X coordinate. Returns Float value.
     */
    fun durationToX(durationMs: Long): Float {
        // Scales by width over the range without subtracting minDurationMs; onDraw subtracts it
        // before calling. With min 1000, max 11000 and width 500, 4000 maps to 200. A zero
        // maxDurationMs, the initial value, gives 0.
        return if (maxDurationMs != 0L) durationMs * (width.toFloat() / (maxDurationMs - minDurationMs)) else 0f
    }

    /**
     * Trigger requested duration changes.
     */
    private fun emitRequestedDuration() {
        onActionCallback?.onDurationRequested(getRequestedDurationMs())
    }

    @Suppress("SameParameterValue")
    private fun drawRecordedBackground(canvas: Canvas, xEnd: Float) {
        canvas.drawRect(0f, 0f, xEnd, canvas.height.toFloat(), recordedBackgroundPaint)
    }

    private fun drawDefaultBackground(canvas: Canvas, xStart: Float) {
        canvas.drawRect(xStart, 0f, canvas.width.toFloat(), canvas.height.toFloat(), defaultBackgroundPaint)
    }

    private fun drawCursor(canvas: Canvas, x: Float) {
        // The line is inset by half the stroke so its rounded caps stay inside the view.
        val offset = cursorPaint.strokeWidth / 2

        canvas.drawLine(x, offset, x, canvas.height - offset, cursorPaint)
    }

    private fun drawLines(canvas: Canvas, xStart: Float) {
        val fullDuration = maxDurationMs - minDurationMs
        // Example: a range of 10000 with interval 1000 gives 11 lines. The width left after their
        // total width is split into 10 equal gaps, so the first line sits at the left edge and the
        // last at the right.
        val linesCount = (fullDuration / linesIntervalMs).toInt() + 1
        val spaceSum = canvas.width - (linesCount * linesWidth)
        val spaceBetweenLines = spaceSum / (linesCount - 1)
        // Lines are centered vertically and take linesHeightPercent of the height, 20% by default.
        val lineHeight = canvas.height * linesHeightPercent
        val offset = (canvas.height - lineHeight) / 2
        val yStart = offset
        val yEnd = offset + lineHeight

        // skip first and last line

        for (i in 1 until (linesCount - 1)) {
            val left = (i * linesWidth) + (i * spaceBetweenLines)
            val right = left + linesWidth
            // A line is painted as recorded only when its right edge lies at or before the
            // recorded end.
            val linePaint = if (right <= xStart) recordedLinesPaint else defaultLinesPaint

            canvas.drawRect(left, yStart, right, yEnd, linePaint)
        }
    }

    /**
     * @return duration for current requested seek in milliseconds
     */
    fun getRequestedDurationMs(): Long = xToDurationMs(cursorX)

    override fun onDraw(canvas: Canvas) {
        // The mask from onSizeChanged rounds the corners of everything drawn after it.
        canvas.clipPath(maskClipPath)

        // Recorded time is shifted by minDurationMs and clamped at zero, so a recording shorter
        // than the minimum leaves no recorded area.
        val recordedBackgroundEnX = durationToX(max(recordedDurationMs - minDurationMs, 0L))

        // Backgrounds are drawn first so the lines and cursor appear on top of them.
        drawRecordedBackground(canvas, recordedBackgroundEnX)
        drawDefaultBackground(canvas, recordedBackgroundEnX)
        drawLines(canvas, xStart = recordedBackgroundEnX)
        drawCursor(canvas, cursorX)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)

        maskClipPath.reset()
        maskClipPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled timeline still consumes every event, so nothing beneath it reacts, but it
        // ignores the event.
        if (!isEnabled) {
            return true
        }

        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking over the drag once it starts.
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                cursorX = event.x

                // The cursor cannot be dragged left of the recorded end; with nothing recorded,
                // the left edge is the limit.
                val barrierX = if (recordedDurationMs == 0L) {
                    0f
                } else {
                    durationToX(recordedDurationMs)
                }

                // apply recorded duration as gauge position X barrier
                cursorX = max(cursorX, barrierX)

                // apply timeline end as gauge position barrier
                cursorX = min(cursorX, width.toFloat())

                // The duration is emitted on every move, not just on release.
                emitRequestedDuration()

                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // Touch up emits the last position again without moving the cursor.
                emitRequestedDuration()

                invalidate()
            }
            else -> {
                invalidate()
            }
        }

        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Disabled state is shown only by dimming to disabledAlpha, 0.5 by default.
        alpha = if (enabled) {
            1.0f
        } else {
            disabledAlpha
        }
    }

    companion object TimelineCompanion
}
