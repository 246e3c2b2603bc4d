/*
 * Shows a recording timeline as a horizontal row of RecordingProgressView segments, with a divider
 * view before each segment after the first. Segment widths come from msPerPixel, which is the
 * measured width divided by the current TimeLineMode's maxDurationMs. setTimeLineMode must
 * therefore be called before any entry is added, or the lateinit access throws. Entries are
 * appended by addEntry or addEntryWithLimit, and the last segment is driven by
 * setAvailableDuration, setRecordingProgress and trimLastEntry. removeLastEntry takes a segment
 * off together with its divider. The row is clipped to a rounded rectangle rebuilt on each size
 * change.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.doOnLayout
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.resources.LayoutIds
import com.fenriro.sdk.resources.Styleables

class TimeLineRecorderView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    private val backgroundColor: Int
    private val dividerColor: Int
    private val dividerWidth: Int

    private val normalColor: Int
    private val deleteColor: Int
    private val cornerRadius: Int
    private lateinit var timeLineMode: TimeLineMode

    private var scale = 1.0
    private val outlinePath = Path()

    init {
        orientation = HORIZONTAL
        val styledAttributes =
            context.obtainStyledAttributes(attr, Styleables.TimeLineRecorderView)

        backgroundColor = styledAttributes.getColor(
            Styleables.TimeLineRecorderView_background_color,
            Color.TRANSPARENT
        )
        dividerColor = styledAttributes.getColor(
            Styleables.TimeLineRecorderView_divider_color,
            Color.BLACK
        )
        normalColor = styledAttributes.getColor(
            Styleables.TimeLineRecorderView_normal_color,
            Color.TRANSPARENT
        )
        deleteColor = styledAttributes.getColor(
            Styleables.TimeLineRecorderView_delete_color,
            Color.TRANSPARENT
        )
        dividerWidth =
            styledAttributes.getDimensionPixelSize(Styleables.TimeLineRecorderView_divider_width, 0)
        cornerRadius =
            styledAttributes.getDimensionPixelSize(
                Styleables.TimeLineRecorderView_corner_radius,
                0
            )
        setBackgroundColor(backgroundColor)
        clipToOutline = true
        // The attributes are recycled only after every one has been read, since the TypedArray
        // can't be used afterwards.
        styledAttributes.recycle()
    }

    private fun applyMsPerPixel(newMsPerPixel: Double) {
        children.filterIsInstance<RecordingProgressView>().forEach {
            it.animateWidth(newMsPerPixel)
        }
    }

    /**
     * The layout params are assigned back after editing so the change requests a new layout.
     * Nothing happens when no segment exists.
     */
    private fun updateLastEntryLayoutParams(block: (LinearLayout.LayoutParams) -> Unit) {
        lastEntry?.let { lastProgressView ->
            val progressViewParams = lastProgressView.layoutParams as LayoutParams
            block.invoke(progressViewParams)
            lastProgressView.layoutParams = progressViewParams
        }
    }

    internal fun addSplitView() {
        val splitView = context.layoutInflater
            .inflate(LayoutIds.view_time_line_split, this, false)
        val lp = LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        splitView.layoutParams = lp
        // The divider takes its width from the preceding entry
        updateLastEntryLayoutParams {
            // Example: a 4 px divider takes a 200 px segment down to 196. removeLastEntry gives
            // the 4 px back.
            it.width -= dividerWidth
        }
        splitView.setBackgroundColor(dividerColor)
        addView(splitView)
    }

    /**
     * Dividers are not counted.
     */
    private val totalDurationMs: Long
        get() = children.filterIsInstance<RecordingProgressView>().sumOf { it.durationMs }

    /**
     * Any divider after the last segment is skipped.
     */
    private val lastEntry: RecordingProgressView?
        get() = children
            .filter { it is RecordingProgressView }
            .lastOrNull() as? RecordingProgressView

    private val msPerPixel: Double
        get() {
            // This is pixels per millisecond despite the name: 1000 px over 60000 ms gives about
            // 0.0167. It needs a measured view and a mode that has been set.
            return measuredWidth / timeLineMode.maxDurationMs.toDouble()
        }

    private fun createEntry(): RecordingProgressView {
        val progressView = RecordingProgressView(context).apply {
            layoutParams =
                LayoutParams(0, LayoutParams.MATCH_PARENT)
            msPerPixel = this@TimeLineRecorderView.msPerPixel
            setColor(normalColor)
            cornerRadius = this@TimeLineRecorderView.cornerRadius
        }
        return progressView
    }

    private fun hasEntryViews() = children.any { it is RecordingProgressView }

    fun removeAllEntries() {
        removeAllViews()
    }

    fun updateLastEntry(durationMs: Long) {
        lastEntry?.advanceTo(durationMs)
    }

    fun addEntryWithLimit(durationMs: Long, minValueMs: Long) {
        // Before the first layout, or while one is pending, measuredWidth is not final. Insertion
        // is therefore deferred to layout so the new segment gets the right msPerPixel.
        if (!isLaidOut || isLayoutRequested) {
            doOnLayout {
                val leftTimeMs = timeLineMode.maxDurationMs - this.totalDurationMs
                // Zero remaining time still adds a segment, and the stretch rule below gives it a
                // duration of 0.
                if (leftTimeMs >= 0) {
                    if (hasEntryViews()) {
                        addSplitView()
                    }
                    this.createEntry().apply {
                        this@TimeLineRecorderView.addView(this)
                        // Example: max 60000 with 50000 used leaves 10000. A 9000 ms request with
                        // minValueMs 2000 would leave 1000, so it stretches to 10000, while a 5000
                        // ms request stays 5000.
                        val isNeedStretch = leftTimeMs - durationMs < minValueMs
                        val correctedDuration = if (isNeedStretch) leftTimeMs else durationMs
                        setDuration(correctedDuration)
                    }
                }
            }
        } else {
            val leftTimeMs = timeLineMode.maxDurationMs - totalDurationMs
            if (leftTimeMs >= 0) {
                if (hasEntryViews()) {
                    addSplitView()
                }
                createEntry().apply {
                    this@TimeLineRecorderView.addView(this)
                    val isNeedStretch = leftTimeMs - durationMs < minValueMs
                    val correctedDuration = if (isNeedStretch) leftTimeMs else durationMs
                    setDuration(correctedDuration)
                }
            }
        }
    }

    fun removeLastEntry() {
        val childrenList = children.toList()
        // This drops the last segment and the divider before it, so [E1, D, E2] becomes [E1]. With
        // one child or none, everything is cleared.
        if (childrenList.size >= 2) {
            childrenList
                .takeLast(2)
                .forEach { view ->
                    removeView(view)
                }
        } else {
            removeAllEntries()
        }
        // This returns the width the removed divider took from the segment that is now last.
        updateLastEntryLayoutParams {
            it.width += dividerWidth
        }
    }

    fun addEntry(durationMs: Long) {
        // Non-positive durations are ignored, and unlike addEntryWithLimit there is no
        // remaining-time check.
        if (durationMs > 0) {
            if (hasEntryViews()) {
                addSplitView()
            }
            createEntry().apply {
                this@TimeLineRecorderView.addView(this)
                setDuration(durationMs)
            }
        }
    }

    /**
     * The entry being recorded runs its progress animation over the time that is left.
     */
    fun setAvailableDuration(durationMs: Long) {
        lastEntry?.startRecordingAnimation(durationMs)
    }

    fun markLastEntryDeleted() {
        lastEntry?.setColor(deleteColor)

    }

    /**
     * This acts only when the very last child is a segment. If a divider is last, nothing happens.
     */
    fun trimLastEntry(durationMs: Long) {
        (children.lastOrNull() as? RecordingProgressView)?.stopRecording(durationMs)
    }

    fun markLastEntryNormal() {
        lastEntry?.setColor(normalColor)
    }

    private val totalMeasuredWidth: Int
        get() {
            return children
                .filterIsInstance<RecordingProgressView>()
                .sumOf { it.measuredWidth }
        }

    private fun rescaleMsPerPixel() {
        val allowedWidth = measuredWidth / 2
        // Example: width 1000 gives allowedWidth 500, and segments totalling 400 px at scale 1.0
        // give 0.8, which every segment animates to.
        scale = totalMeasuredWidth / (allowedWidth * scale)
        applyMsPerPixel(scale)
    }

    override fun draw(canvas: Canvas) {
        // The clip uses the path from onSizeChanged, which stays empty until the first size
        // change.
        canvas.clipPath(outlinePath)
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlinePath.reset()
        outlinePath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius.toFloat(),
            cornerRadius.toFloat(), Path.Direction.CW
        )
    }

    fun setRecordingProgress(progressMs: Long) {
        lastEntry?.setRecordingProgress(progressMs)
    }

    fun setTimeLineMode(newMode: TimeLineMode) {
        // Rescaling runs only when a mode was already set and children exist, and it uses the old
        // mode. The new maxDurationMs applies to later msPerPixel reads.
        if (::timeLineMode.isInitialized && childCount > 0) {
            rescaleMsPerPixel()
        }
        timeLineMode = newMode
    }

    data class TimeLineMode(val maxDurationMs: Long)
}
