/*
 * Lays out a horizontal strip of video ranges, each a thumbnail strip wrapped in a view with
 * trimming pointers, plus optional transition icons, and lets the user trim a range by
 * long-pressing a pointer and dragging it. setRangesAndTransitions creates or reuses child views
 * by media ID, and updateLayout, posted through scheduleLayoutUpdate, rebinds every range so it
 * sits after the summed scaled durations of the ranges before it. setThumbsMeta derives a base
 * scale from the visible width, and setScale multiplies a zoom factor onto that base; nothing is
 * laid out while the scale is 0. During a drag, DragCallback resizes the dragged range, and a
 * Scroller sampled by a main-thread runnable keeps resizing while the finger stays near an edge.
 * dispatchDraw follows the host's start offset only while no drag is active, and all results go
 * out through ActionCallback.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.doOnLayout
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.core.ui.AnimationDuration
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.resources.R
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.veui.data.transition.TransitionData
import com.fenriro.sdk.veui.ui.widget.TransitionIconView
import com.fenriro.sdk.veui.ui.widget.touch.TouchTracker
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sign

/**
 * A FrameLayout whose own x is moved to follow the host's horizontal scroll; children are placed
 * by setting their x directly, not by layout gravity.
 */
class TimelineVideoContainerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Callbacks for actions on this view.
     */
    interface ActionCallback {
        /**
         * Called when some video range is selected, or with null when the selection is cleared by touch.
         *
         * @param range video range
         */
        fun onRangeSelected(range: VideoRecordRange?)

        /**
         * Called when some transition is selected
         *
         * @param transition transition data
         */
        fun onTransitionSelected(transition: TransitionData)

        /**
         * Called when a video range is long pressed outside of its trimming pointers.
         *
         * @param range video range
         */
        fun onRangeClicked(range: VideoRecordRange)

        /**
         * Called when dragging of trimming pointer of video range has started.
         */
        fun onDragStarted()

        /**
         * Called when dragging has ended, with the offset of the dragged edge of the range.
         */
        fun onScrollOffsetChanged(offset: Int)

        /**
         * Called when dragging of trimming pointer of video range has ended.
         *
         * @param range video range
         */
        fun onRangeDragEnded(range: VideoRecordRange)

        /**
         * Scaling factor of this view has changed.
         */
        fun onScaleChanged(scale: Double)

        /**
         * Properties for timeline rendering/measuring have been changed.
         */
        fun onThumbParamsChanged(params: ThumbParams)

        /**
         * @return current horizontal scroll offset of this view
         */
        fun getStartOffset(): Int

        /**
         * @return minimal duration a video range can be trimmed to
         */
        fun getDurationMs(): Long

        /**
         * Format time value in milliseconds to string for display
         */
        fun formatTime(time: Long): String

        /**
         * @return padding before the first range, also added to the measured width
         */
        fun getEndPadding(): Int
    }

    /**
     * Sent to onThumbParamsChanged from onSizeChanged and notifyThumbParamsChanged; imageHeight is
     * always videoTimelineHeight and scale is the current scale divided by the base scale, which
     * onSizeChanged reports as 1.0 while no base scale exists.
     */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        /**
         * Number of image to render for the whole container's screen width
         */
        val numImagesPerScreen: Double,
        val scale: Double
    )

    /**
     * Handles drag events from dragHelper for a range view whose drag began on a pointer;
     * onDragMove either resizes directly by the finger delta or, while an edge scroll runs, leaves
     * resizing to scrollRunnable.
     */
    private inner class DragCallback : DragTouchListener.DragCallback {
        /**
         * -1 means no move has been seen since the last drag end; the first move stores the
         * current x, so its delta is 0.
         */
        private var lastDragX = -1f
        /**
         * Throttles updateScrollFromDrag to one scroll decision per 30 ms; -1 lets the first call
         * through.
         */
        private var lastScrollTime = -1L

        override fun onDragStart(view: View) {
            // Lifts the dragged view above its siblings; bindRange sets the elevation back from
            // the selection state.
            view.elevation = LARGE_ELEVATION
            if (view is PointerContainerLayout) {
                view.setDragActivated(true)
            }
            actionCallback?.onDragStarted()
        }

        override fun onDragEnd(view: View, dragX: Float) {
            lastDragX = -1f
            if (view is PointerContainerLayout) {
                view.setDragActivated(false)
            }
            // Throws if the view carries no range tag, so onDragEnd must only be reached for views
            // made by createRangeView.
            val range = view.buildRangeData()
            actionCallback?.onRangeDragEnded(range)
            val rangeViews = rangeViews
            var dragOffset = 0
            // Offsets are measured from the first range's x, or from 0 when there are no ranges.
            val parentStart = rangeViews.firstOrNull()
                ?.second?.x
                ?: 0f
            // Example: left pointer, view.x 300, first range x 100, scrollOffset 50 gives 150; the
            // right pointer adds the strip width, so a width of 200 gives 350. Any other mode
            // reports 0.
            when (view.getDragMode()) {
                TimelineEffectsContainerView.HitTarget.LEFT_POINTER -> {
                    dragOffset = (view.x - parentStart - scrollOffset).roundToInt()
                }
                TimelineEffectsContainerView.HitTarget.RIGHT_POINTER -> {
                    val endX = view.x + view.findVideoTimelineView().layoutParams.width
                    dragOffset = (endX - parentStart - scrollOffset).roundToInt()
                }
                else -> {}
            }
            actionCallback?.onScrollOffsetChanged(dragOffset)
        }

        override fun onDragMove(view: View, startX: Float, startY: Float, dragX: Float, dragY: Float) {
            // Seeds the delta base so the first move after a drag end does not jump by the whole
            // finger position.
            if (lastDragX == -1f) {
                lastDragX = dragX
            }
            updateScrollFromDrag(dragX)
            // While no edge scroll runs, the view follows the finger delta, e.g. lastDragX 400 and
            // dragX 412 give a shift of 12; otherwise the move only reposts scrollRunnable and
            // lastDragX keeps its old value.
            if (scrollIdle) {
                view.resizeVideoRange((dragX - lastDragX).roundToInt())
                lastDragX = dragX
                this@TimelineVideoContainerView.requestLayout()
            } else {
                // Clears pending messages first so only one scroll step is queued at a time.
                mainHandler.removeCallbacksAndMessages(null)
                mainHandler.post(scrollRunnable)
            }
        }

        /**
         * Converts the strip's offset and width back to time by dividing by scale; e.g. scale 0.1,
         * offset 50 and width 200 give playFromMs 500 and playToMs 2500.
         */
        private fun View.buildRangeData(): VideoRecordRange {
            val range = getRangeForView()
                ?: throw IllegalStateException("Video range is null!")
            val videoTimelineView = findVideoTimelineView()
            val offsetUs = (videoTimelineView.offset / scale).roundToLong()
            // compute play trim times
            return range.copy(
                playFromMs = offsetUs,
                playToMs = offsetUs + (videoTimelineView.layoutParams.width / scale).roundToLong()
            )
        }

        /**
         * Grows by scrollInitialOffset on each throttled call while the finger stays in an edge
         * zone moving that way, and drops to 0 otherwise.
         */
        private var scrollTarget = 0

        /**
         * Start/resume scrolling when video range is dragged to the edge of view
         */
        private fun updateScrollFromDrag(dragX: Float) {
            val now = SystemClock.elapsedRealtime()
            if ((now - lastScrollTime) < 30) {
                return
            }
            // Example: measuredWidth 1000 and scrollableAreaPercent 0.1 make the right zone dragX
            // above 900 and the left zone dragX below 100.
            val scrollRight = dragX > (1f - scrollableAreaPercent) * measuredWidth
            val scrollLeft = dragX < scrollableAreaPercent * measuredWidth
            scrollTarget = when {
                // A 2 px tolerance lets small backward jitter keep the scroll going in the same
                // direction.
                scrollRight && (dragX - lastDragX) >= -2 -> {
                    scrollTarget + scrollInitialOffset
                }
                scrollLeft && (dragX - lastDragX) <= 2 -> {
                    scrollTarget - scrollInitialOffset
                }
                else -> 0
            }
            // A nonzero difference from the already applied scrollStart starts a new animation
            // from scrollStart, with scrollTarget as its distance.
            val space = scrollTarget - scrollStart
            if (space != 0) {
                // Drops any running animation so the new one starts from scrollStart instead of
                // blending with the old one.
                scroller.forceFinished(true)
                scroller.startScroll(scrollStart, 0, scrollTarget, 0)
                // Marks scrolling as active, which makes onDragMove stop resizing directly and
                // drive scrollRunnable instead.
                scrollIdle = false
                lastScrollTime = now
            }
        }
    }

    /**
     * Read once in init from styled attributes, defaulting to white.
     */
    @ColorInt
    private val videoBgColor: Int

    @DrawableRes
    private val transitionIconBg: Int
    /**
     * Icon view and image sizes for transition icons, read in init with dimension resources as
     * defaults.
     */
    private val transitionIconViewSize: Int
    private val transitionIconImageSize: Int

    /**
     * width of the thumbnail image to be set to [ThumbnailStripView.imageWidth]
     */
    private var thumbImageWidth = 0

    /**
     * Scale at the moment the thumbnails meta was set
     */
    private var thumbScale = 0.0

    /**
     * Base scale computed from the thumbnails meta and the measured width.
     */
    private var thumbBaseScale = 0.0

    /**
     * @see markImageScaled
     * @see thumbScale
     * Set to true by [markImageScaled].
     * Set to false when the thumbnails meta is set.
     */
    private var imageScaled: Boolean = false

    /**
     * When `true`, thumbs rotation and offset of each range are set
     * on its [ThumbnailStripView] while binding.
     */
    var shouldSetThumbsParamsDirectly = false
        set(value) {
            // Schedules a rebind so the change reaches every strip on the next updateLayout.
            field = value
            scheduleLayoutUpdate()
        }

    /**
     * Height of every thumbnail strip, the lower bound of this view's measured height and the base
     * of thumbImageWidth.
     */
    private val videoTimelineHeight: Int

    private val cornerRadius: Float

    @DrawableRes
    private val leftPointerRes: Int

    @DrawableRes
    private val rightPointerRes: Int

    /**
     * Every callback is optional; when it is null, durations, paddings and offsets fall back to 0
     * and no events are reported.
     */
    var actionCallback: ActionCallback? = null

    /**
     * Raises the clicked view and reports its range; only tagged views are reported.
     */
    private val onVideoClick: (View) -> Unit = { view ->
        view.elevation = LARGE_ELEVATION
        view.getRangeForView()?.let {
            actionCallback?.onRangeSelected(it)
        }
    }
    /**
     * Delegates to onVideoLongClick, which returns false, so the long click is never consumed.
     */
    private val onVideoLongClick = OnLongClickListener { view ->
        onVideoLongClick(view)
    }

    /**
     * The tag is set to the TransitionData in setRangesAndTransitions; a view with any other tag
     * would make the cast throw.
     */
    private val onTransitionClick: (View) -> Unit = { view ->
        val transition = view.tag as TransitionData
        actionCallback?.onTransitionSelected(transition)
    }

    /**
     * Inside this class the name refers to this field, not to View's measured width; onMeasure
     * sets it to the smaller of the measured width and the screen width, and scale is derived from
     * it.
     */
    private var measuredWidth = 0

    /**
     * Order follows the list passed to setRangesAndTransitions; x offsets and neighbour shifts
     * during a drag depend on that order.
     */
    private var rangeViews: List<Pair<VideoRecordRange, PointerContainerLayout>> = emptyList()

    /**
     * Rebuilt only when showTimeLabels is true at the time of setRangesAndTransitions.
     */
    private var transitionViews: List<Pair<TransitionData, TransitionIconView>> = emptyList()

    var selectedRange: VideoRecordRange? = null
        set(value) {
            field = value
            scheduleLayoutUpdate()
        }

    /**
     * Pixels per unit of range duration; 0 until setThumbsMeta runs, and updateLayout skips all
     * work while it is 0.
     */
    private var scale = 0.0
    /**
     * Start offset last applied in dispatchDraw while not dragging; onDragEnd subtracts it.
     */
    private var scrollOffset = 0
    /**
     * Receives every touch on this view through forwardTouch; its onTouchUp callback reports a
     * cleared selection.
     */
    private val touchTracker = TouchTracker(object : TouchTracker.TouchListener {
        override fun onTouchUp() {
            actionCallback?.onRangeSelected(null)
        }
    })
    /**
     * Only sampled by scrollRunnable for its x position; it never scrolls this view by itself.
     */
    private val scroller = Scroller(context, DecelerateInterpolator())
    /**
     * True when no edge scroll is running; onDragMove uses it to choose between direct resizing
     * and scrollRunnable.
     */
    private var scrollIdle = true
    /**
     * Scroller x already applied as resize; reset to 0 when a long press starts a drag and when
     * the scroll finishes.
     */
    private var scrollStart = 0
    /**
     * Its non-null targetView marks an active drag, which isDragging, dispatchDraw, imageAreaRange
     * and scrollRunnable rely on.
     */
    private val dragHelper: DragTouchListener = DragTouchListener(DragCallback())
    /**
     * A single instance so scheduleLayoutUpdate can remove a pending copy before posting it again.
     */
    private val updateLayoutRunnable = Runnable {
        updateLayout()
    }
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Each step turns the scroller distance since scrollStart into a resize of the dragged view,
     * rounded away from zero to a multiple of 4, e.g. currX 10 and scrollStart 0 give 12; it
     * reposts itself every 10 ms until the animation ends, the drag view is gone or the step is 0.
     */
    private val scrollRunnable = object : Runnable {
        override fun run() {
            val scrolling = scroller.computeScrollOffset()
            val scrollView = dragHelper.targetView
            val scrollDx = alignToStep(scroller.currX - scrollStart, 4)
            if (scrolling && scrollView != null && scrollDx != 0) {
                val actualDx = scrollView.resizeVideoRange(scrollDx)
                // A negative result shifts every range and transition right by twice its size,
                // e.g. -8 moves each by 16; otherwise this whole container moves left by the
                // result.
                if (actualDx < 0) {
                    rangeViews.forEach { it.second.x -= actualDx * 2 }
                    transitionViews.forEach { it.second.x -= actualDx * 2 }
                } else {
                    this@TimelineVideoContainerView.x -= actualDx
                }
                // Records the applied position so the next step only applies the new distance.
                scrollStart = scroller.currX
                this@TimelineVideoContainerView.requestLayout()
                // keep only one pending scroll step
                mainHandler.removeCallbacksAndMessages(null)
                mainHandler.postDelayed(this, 10)
            } else {
                // Ends the scroll and resets state so the next onDragMove resizes directly again.
                scrollIdle = true
                scroller.forceFinished(true)
                scrollStart = 0
                mainHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Fraction of view area on each side in which dragging video range towards edge will make view scroll
     */
    private val scrollableAreaPercent: Float

    /**
     * Size of offset at beginning of scrolling
     */
    private val scrollInitialOffset: Int

    /**
     * Gates transition icons and time-label visibility; its setter schedules nothing, so a change
     * shows on the next setRangesAndTransitions or updateLayout.
     */
    private var showTimeLabels: Boolean = false

    init {
        // Returns false from forwardTouch, so touches still reach onTouchEvent after the tracker
        // sees them.
        setOnTouchListener { _, event ->
            forwardTouch(event)
        }
        val attributes = context.obtainStyledAttributes(
            attr, R.styleable.TimelineContainerView
        )
        // Clamped to 0..1; with 0 neither edge zone can be entered.
        scrollableAreaPercent = (attributes.getFloat(
            R.styleable.TimelineContainerView_timeline_scrollable_area_percent, 0.1f
        ).coerceIn(0f, 1f))
        scrollInitialOffset = attributes.getDimensionPixelOffset(
            R.styleable.TimelineContainerView_timeline_scroll_initial_offset,
            context.resources.getDimensionPixelSize(R.dimen.timeline_music_scroll_distance)
        )
        videoTimelineHeight = attributes.getDimensionPixelSize(
            R.styleable.TimelineContainerView_timeline_video_timeline_height,
            context.resources.getDimensionPixelSize(R.dimen.timeline_video_height)
        )
        cornerRadius = attributes.getDimension(R.styleable.TimelineContainerView_timeline_video_corner_radius, 0f)
        leftPointerRes = attributes.getResourceId(
            R.styleable.TimelineContainerView_timelineVideoRangeLeftPointer,
            R.drawable.ic_timeline_left_pointer
        )
        rightPointerRes = attributes.getResourceId(
            R.styleable.TimelineContainerView_timelineVideoRangeRightPointer,
            R.drawable.ic_timeline_right_pointer
        )
        transitionIconBg = attributes.getResourceId(R.styleable.TimelineContainerView_timelineTransitionIconBg, R.drawable.bg_transition_icon)
        transitionIconViewSize = attributes.getDimensionPixelSize(
            R.styleable.TimelineContainerView_timelineTransitionIconViewSize,
            context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_view_size)
        )
        transitionIconImageSize = attributes.getDimensionPixelSize(
            R.styleable.TimelineContainerView_timelineTransitionIconImageSize,
            context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_image_size)
        )
        videoBgColor = attributes.getColor(R.styleable.TimelineContainerView_timelineVideoViewBgColor, Color.WHITE)
        // The typed array is released once all values are read, so no attribute may be read after
        // this.
        attributes.recycle()
    }

    /**
     * @param size measured scrollable size
     * @param step value which scrollable size has to be aligned to
     * @return scrollable size aligned to provided step
     */
    private fun alignToStep(size: Int, step: Int): Int {
        if (step == 0) {
            return size
        }
        // Rounds the magnitude up to a multiple of step and keeps the sign, e.g. size -5 and step
        // 4 give -8, and 0 stays 0.
        val remainder = abs(size) % step
        val diff = if (remainder == 0) {
            0
        } else {
            step - remainder
        }
        val alignedXPos = (abs(size) + diff)
        return alignedXPos * size.sign
    }

    /**
     * @param xShift screen pixels to shift left or right
     * @return actual number of pixels that video range view was moved
     */
    private fun View.resizeVideoRange(xShift: Int): Int {
        // Throws for untagged views, as buildRangeData does.
        val range = getRangeForView()
            ?: throw IllegalStateException("Video range is null!")
        val videoTimelineView = findVideoTimelineView()
        val layoutParams = videoTimelineView.layoutParams
        val originalWidth = layoutParams.width
        // Shortest allowed strip width, e.g. 1000 from getDurationMs at scale 0.1 gives 100 px; 0
        // when there is no callback.
        val minWidth = ((actionCallback?.getDurationMs() ?: 0L) * scale).toInt()
        val newWidth = when (getDragMode()) {
            // Moving the left pointer right shrinks the strip, e.g. width 300 and shift 20 give
            // 280, kept between minWidth and the full range duration width.
            TimelineEffectsContainerView.HitTarget.LEFT_POINTER -> {
                val maxWidth = (range.durationMs * scale).toInt().coerceAtLeast(minWidth)
                (originalWidth - xShift).coerceIn(minWidth, maxWidth)
            }
            TimelineEffectsContainerView.HitTarget.RIGHT_POINTER -> {
                // The right pointer can't extend past durationMs - playFromMs. This bound is also
                // raised to minWidth so the range passed to coerceIn stays valid.
                val maxWidth = ((range.durationMs - range.playFromMs) * scale).toInt()
                (originalWidth + xShift).coerceIn(minWidth, maxWidth.coerceAtLeast(minWidth))
            }
            else -> videoTimelineView.width
        }
        layoutParams.width = newWidth
        videoTimelineView.layoutParams = layoutParams
        // The label shows the new width converted back to time.
        findTimeLabel(this)?.text = actionCallback?.formatTime((newWidth / scale).toLong())
        return when (getDragMode()) {
            TimelineEffectsContainerView.HitTarget.LEFT_POINTER -> {
                // container is fixed location on timeline, the offset of the thumbnails changes instead
                val maxOffset = (range.durationMs * scale).toInt().coerceAtLeast(minWidth) - minWidth
                val offsetBefore = videoTimelineView.offset
                videoTimelineView.offset += xShift
                // Keeps the thumbnail offset between 0 and the full width minus minWidth; the
                // returned shift is the clamped change, e.g. offset 30 with shift -50 ends at 0
                // and returns -30.
                videoTimelineView.offset = videoTimelineView.offset.coerceIn(0.0, maxOffset.toDouble())
                val actualDx = (videoTimelineView.offset - offsetBefore).toInt()
                // The view moves by the same clamped amount as the thumbnail offset.
                x += actualDx
                // Ranges before this one move with it, and so do transitions up to and including
                // the one whose right range is this range. If no transition matches, indexOfFirst
                // gives -1 and no transition moves.
                val ranges = rangeViews.takeWhile {
                    it.first.mediaId != range.mediaId
                }
                ranges.forEach { (_, view) ->
                    view.x += actualDx
                }
                val transitionIndex = transitionViews.indexOfFirst {
                    it.first.rightRangeId == range.mediaId
                }
                for ((_, view) in transitionViews.take(transitionIndex + 1)) {
                    view.x += actualDx
                }
                actualDx
            }
            TimelineEffectsContainerView.HitTarget.RIGHT_POINTER -> {
                // The shift is the actual width change. Earlier ranges and the transitions up to
                // this range's own transition move by half of it, later ranges and transitions by
                // one and a half, the range itself by half, and this container by a quarter.
                val actualDx = newWidth - originalWidth
                val ranges = rangeViews.takeWhile {
                    it.first.mediaId != range.mediaId
                }
                for ((_, view) in ranges) {
                    view.x += actualDx / 2f
                }
                val nextRanges = rangeViews.takeLastWhile {
                    it.first.mediaId != range.mediaId
                }
                for ((_, view) in nextRanges) {
                    view.x += actualDx * 3f / 2
                }
                val transitionIndex = transitionViews.indexOfFirst {
                    it.first.rightRangeId == range.mediaId
                }
                for ((_, view) in transitionViews.take(transitionIndex + 1)) {
                    view.x += actualDx / 2f
                }
                val nextTransitions = transitionViews.takeLastWhile {
                    it.first.rightRangeId != range.mediaId
                }
                for ((_, view) in nextTransitions) {
                    view.x += actualDx * 3f / 2
                }
                this@TimelineVideoContainerView.x += actualDx / 4f
                x += actualDx / 2f
                actualDx
            }
            else -> {
                0
            }
        }
    }

    /**
     * Builds a strip sized to the scaled playDuration, puts it with a time label in a container,
     * and wraps that with pointers.
     */
    private fun createRangeView(range: VideoRecordRange): PointerContainerLayout {
        val videoTimelineView = ThumbnailStripView(context).apply {
            // Generated ids let imageAreaRange tell the dragged view apart from the others.
            id = generateViewId()
            layoutParams = ViewGroup.LayoutParams(
                (scale * range.playDuration).roundToInt(),
                videoTimelineHeight
            )
            bgColor = videoBgColor
            cornerRadius = this@TimelineVideoContainerView.cornerRadius
        }
        val videoContainerView = TimelineContainerView2(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, videoTimelineHeight)
            addView(videoTimelineView)
            ensureTimeLabel()
        }
        // Gives the container the selectable video timeline drawable as its foreground.
        videoContainerView.foreground =
            ContextCompat.getDrawable(videoContainerView.context, R.drawable.bg_selectable_video_timeline)
        return videoContainerView.wrapRangeView(range)
    }

    /**
     * True while dragHelper holds a target view, including during an edge scroll.
     */
    val isDragging: Boolean get() = dragHelper.targetView != null

    /**
     * Wraps the video container into a view with the trimming pointers
     */
    private fun TimelineContainerView2.wrapRangeView(range: VideoRecordRange): PointerContainerLayout {
        // Each range view gets click, drag touch and long-click listeners; it is centred
        // vertically after its layout, and bindRange tags it with the range.
        val rangeView = PointerContainerLayout(leftPointerRes, rightPointerRes, this, context).apply {
            id = generateViewId()
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setThrottledClickListener(AnimationDuration.SHORT, onVideoClick)
            setOnTouchListener(dragHelper)
            setOnLongClickListener(onVideoLongClick)
            doOnLayout {
                y = (this@TimelineVideoContainerView.height - videoTimelineHeight) / 2f
            }
            bindRange(range, this)
        }
        return rangeView
    }

    /**
     * Set the set of video ranges to display, reusing existing views matched by media ID
     */
    fun setRangesAndTransitions(ranges: List<VideoRecordRange>, transitionData: List<TransitionData>) {
        // Views whose mediaId is no longer listed are removed; views for ids still present are
        // kept with the new model, and only new ids get new views.
        val rangeIds = ranges.map { it.mediaId }
        val removed = rangeViews.filter {
            result -> !rangeIds.contains(result.first.mediaId) }
        for ((_, view) in removed) {
            removeView(view)
        }
        rangeViews = ranges.map { range ->
            val existing = rangeViews.find { result ->
                result.first.mediaId == range.mediaId }
            if (existing != null) {
                // copies existing timeline view from data and replaces actual range model with updated one
                existing.copy(first = range)
            } else {
                val rangeView = createRangeView(range)
                addView(rangeView)
                range to rangeView
            }
        }
        // All old transition icons are removed and rebuilt, each positioned at once and hidden
        // until updateTransitionPositions shows it.
        if (showTimeLabels) {
            transitionViews.forEach {
                removeView(it.second)
            }
            transitionViews = transitionData.map {
                val view = TransitionIconView(context).apply {
                    id = generateViewId()
                    tag = it
                    layoutParams = FrameLayout.LayoutParams(transitionIconViewSize, transitionIconViewSize)
                    background = ContextCompat.getDrawable(context, transitionIconBg)
                    setIconSize(transitionIconImageSize)
                    setIcon(it.effectProvider.iconRes)
                    // The non-null assertion throws if the icon layout has no transition title
                    // view.
                    findCachedView<TextView>(R.id.transitionTitleView)!!.setText(it.effectProvider.titleRes)
                    setThrottledClickListener(AnimationDuration.SHORT, onTransitionClick)
                    positionTransition(it, this, false)
                }
                addView(view)
                Pair(it, view)
            }
        }
        // Posts one rebind so the new models are applied after the current message.
        scheduleLayoutUpdate()
    }

    fun setShowTimeLabels(showTimeLabels: Boolean) {
        this.showTimeLabels = showTimeLabels
    }

    private fun updateLayout() {
        // Without a scale, widths and offsets would all be 0.
        if (scale == 0.0) {
            // not ready to draw yet
            return
        }
        rangeViews.forEach { (model, view) ->
            bindRange(model, view)
        }
        // Transitions are placed after all ranges are rebound, so they use the new range
        // positions.
        if (showTimeLabels) {
            updateTransitionPositions()
        }
    }

    /**
     * Centres the icon horizontally on the left edge of the range whose mediaId matches
     * rightRangeId, and vertically on that range; with no match, position and activation stay
     * unchanged but visibility is still set.
     */
    private fun positionTransition(transition: TransitionData, view: View, intersecting: Boolean) {
        rangeViews.find { (_, rangeView) ->
            rangeView.getRangeForView()?.mediaId == transition.rightRangeId
        }?.second?.apply {
            view.x = this.x - (view.width / 2)
            view.y = this.y + (this.height - view.height) / 2
            view.isActivated = transition.isAvailable
        }
        view.visibility = if (intersecting) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    private fun bindRange(range: VideoRecordRange, view: View) {
        view.tagRangeView(range)
        val paddingLeftPx = actionCallback?.getEndPadding() ?: 0
        // The x offset is the sum of the rounded widths of earlier ranges, e.g. durations 1000 and
        // 2500 at scale 0.1 give 350, plus an end padding of 16, giving x 366.
        val offsetX = rangeViews.takeWhile {
            it.first.mediaId != range.mediaId }.sumOf {
            result -> (scale * result.first.playDuration).roundToInt() }
        val videoTimelineView = view.findVideoTimelineView()
        val layoutParams = videoTimelineView.layoutParams
        // Overwrites any width set during a drag with the width from the model's playDuration.
        layoutParams.width = (scale * range.playDuration).roundToInt()
        videoTimelineView.layoutParams = layoutParams
        if (shouldSetThumbsParamsDirectly) {
            videoTimelineView.thumbsRotation = range.rotation
            videoTimelineView.offset = scale * range.playFromMs
        }
        // After markImageScaled, strips get the ratio of current to meta-time scale, e.g. 2.0
        // after a zoom from 0.05 to 0.1; otherwise 1.0.
        videoTimelineView.imageScaleFactor = if (imageScaled) scale / thumbScale else 1.0
        view.x = paddingLeftPx + offsetX.toFloat()
        view.isSelected = range.mediaId == selectedRange?.mediaId
        // Label visibility only changes when showTimeLabels is true; otherwise it is left as it
        // was.
        findTimeLabel(view)?.let { timeLabelText ->
            timeLabelText.text = actionCallback?.formatTime(range.playDuration)
            if (showTimeLabels) {
                timeLabelText.visibility =
                    if (view.isSelected) View.VISIBLE
                    else View.GONE
            }
        }
        view.elevation = if (view.isSelected) {
            LARGE_ELEVATION
        } else {
            SMALL_ELEVATION
        }
    }

    /**
     * Unwraps pointer and container views down to the strip; any other view type throws.
     */
    private fun View.findVideoTimelineView(): ThumbnailStripView {
        return when (this) {
            is PointerContainerLayout -> contentView.findVideoTimelineView()
            is TimelineContainerView2 -> videoTimelineView
            is ThumbnailStripView -> this
            else -> throw IllegalArgumentException("Not found")
        }
    }

    /**
     * Unwraps like findVideoTimelineView but returns null instead of throwing.
     */
    private fun findTimeLabel(view: View): TextView? {
        return when (view) {
            is PointerContainerLayout -> findTimeLabel(view.contentView)
            is TimelineContainerView2 -> view.timeLabelText
            is TextView -> view
            else -> null
        }

    }

    private fun View.tagRangeView(range: VideoRecordRange) {
        // Stores the range under a resource-id key so it survives the view's plain tag being used
        // elsewhere.
        setTag(R.id.tag_video_range, range)
    }

    private fun View.getRangeForView(): VideoRecordRange? {
        return getTag(R.id.tag_video_range) as? VideoRecordRange
    }

    /**
     * Without a pointer hit, the mode becomes EFFECT and the press is reported as a range click; a
     * pointer hit resets scrollStart and starts a drag.
     */
    private fun onVideoLongClick(view: View): Boolean {
        val range = view.getRangeForView() ?: return false
        view.setDragMode(view.getDragMode() ?: TimelineEffectsContainerView.HitTarget.EFFECT)
        if (view.getDragMode() != TimelineEffectsContainerView.HitTarget.EFFECT) {
            scrollStart = 0
            dragHelper.beginDrag(view)
        } else {
            actionCallback?.onRangeClicked(range)
        }
        return false
    }

    private fun forwardTouch(event: MotionEvent): Boolean {
        // Always returns false, so this listener never consumes a touch.
        return false.also {
            touchTracker.onTouchEvent(event)
        }
    }

    /**
     * Elevation starts at 8 and drops by 4 divided by the icon count each time an icon's x falls
     * inside the previous icon's span, never below 4; e.g. four overlapping icons get 7, 6, 5 and
     * 4, and a non-overlapping icon keeps the current value.
     */
    private fun updateTransitionPositions() {
        var elevation = 8f
        val elevationDelta = (elevation - 4f) / transitionViews.size
        // The first icon is compared with 0..0, so only an icon at x 0 counts as overlapping.
        var range: ClosedFloatingPointRange<Float> = 0f..0f
        transitionViews.forEach { (model, view) ->
            positionTransition(model, view, true)
            view.setElevationInRange(range) { inRange ->
                if (inRange) {
                    // a view overlapping the previous one gets a lower elevation
                    elevation = max(elevation - elevationDelta, 4f)
                }
                elevation
            }
            range = view.x..(view.x + view.width)
        }
    }

    private fun View.setElevationInRange(range: ClosedRange<Float>, elevationFor: (Boolean) -> Float) {
        // The callback gets whether this view's left edge lies in the given range.
        elevation = elevationFor(x in range)
    }

    /**
     * Coalesces several setter calls into one updateLayout on the next message loop.
     */
    private fun scheduleLayoutUpdate() {
        removeCallbacks(updateLayoutRunnable)
        post(updateLayoutRunnable)
    }

    fun setScale(scale: Float) {
        // Example: base scale 0.05 and factor 2 give 0.1; before setThumbsMeta the base is 0, so
        // the result is 0 and layout is skipped.
        this.scale = scale * thumbBaseScale
        actionCallback?.onScaleChanged(this.scale)
        updateLayout()
    }

    /**
     * @param data keys are media ids for video records
     */
    fun setThumbs(data: Map<ParcelUuid, List<Bitmap?>>) {
        // Ranges missing from the map get an empty list.
        rangeViews.forEach { (model, view) ->
            val thumbList = data[model.mediaId]
            view.findVideoTimelineView().setThumbs(thumbList ?: listOf())
        }
    }

    fun setThumbsMeta(meta: ThumbCollector.ResultVideoThumbsMeta) {
        // Runs now only when laid out with no layout pending; otherwise the same work runs once on
        // the next layout change, and the listener removes itself first.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            val viewWidth = measuredWidth
            val durationUs = TimeUnits.nanosToMicros(meta.durationScreenScaleMicroSec)
            // Base scale is the visible width over the duration from nanosToMicros; e.g. 1080 px
            // over 10000 gives 0.108.
            val scale = viewWidth.toDouble() / durationUs
            val lastBaseScale = thumbBaseScale
            thumbBaseScale = scale
            // A previous base scales the current scale by the ratio, keeping the zoom factor:
            // scale 0.108 with base 0.054 becomes 0.216 when the base becomes 0.108.
            this.scale = if (lastBaseScale != 0.0) {
                this.scale * (thumbBaseScale / lastBaseScale)
            } else {
                thumbBaseScale
            }
            thumbScale = this.scale
            // The new meta matches the current scale, so strips render with factor 1 until
            // markImageScaled is called.
            imageScaled = false
            actionCallback?.onScaleChanged(this.scale)
            updateLayout()
        } else {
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
                    val viewWidth = measuredWidth
                    val durationUs = TimeUnits.nanosToMicros(meta.durationScreenScaleMicroSec)
                    val scale = viewWidth.toDouble() / durationUs
                    val lastBaseScale = thumbBaseScale
                    thumbBaseScale = scale
                    this@TimelineVideoContainerView.scale = if (lastBaseScale != 0.0) {
                        this@TimelineVideoContainerView.scale * (thumbBaseScale / lastBaseScale)
                    } else {
                        thumbBaseScale
                    }
                    thumbScale = this@TimelineVideoContainerView.scale
                    imageScaled = false
                    actionCallback?.onScaleChanged(this@TimelineVideoContainerView.scale)
                    updateLayout()
                }
            })
        }
    }

    /**
     * Sends the current thumbnail parameters to [ActionCallback.onThumbParamsChanged].
     */
    fun notifyThumbParamsChanged() {
        // Reports the same values as onSizeChanged, but divides the scale by thumbBaseScale
        // without a zero check.
        actionCallback?.onThumbParamsChanged(
            ThumbParams(
                thumbImageWidth,
                videoTimelineHeight,
                measuredWidth.toDouble() / thumbImageWidth,
                scale / thumbBaseScale
            )
        )
    }

    /**
     * @see imageScaled
     */
    fun markImageScaled() {
        imageScaled = true
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Outside a drag, the view follows the host's start offset by moving left; during a drag,
        // x is left alone so scrollRunnable's shifts stay visible.
        if (dragHelper.targetView == null) {
            val startOffset = actionCallback?.getStartOffset() ?: 0
            this.x = -startOffset.toFloat()
            scrollOffset = startOffset
        }
        super.dispatchDraw(canvas)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Children still get the event, but this view claims every stream that reaches it.
        super.dispatchTouchEvent(ev)
        return true
    }

    val imageAreaRange: Int
        get() {
            // Total range width; the dragged range uses its live strip width, the others their
            // model width.
            return rangeViews.sumOf {
                val dragView = dragHelper.targetView
                if (dragView != null && it.second.id == dragView.id) {
                    val layoutParams = it.second.findVideoTimelineView().layoutParams
                    layoutParams.width
                } else {
                    (scale * it.first.playDuration).roundToInt()
                }
            }
        }

    /**
     * Passes the event to the parent implementation only while dragging; never intercepts.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The parent implementation still sees events during a drag, but its result is ignored.
        if (dragHelper.isDragging) {
            super.onInterceptTouchEvent(event)
        }
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is never below the strip height.
        val height = MeasureSpec.getSize(heightMeasureSpec).coerceAtLeast(videoTimelineHeight)
        val screenWidth = context.resources.displayMetrics.widthPixels
        // width is determined by the rightmost edge of the children
        val maxChildWidth = children.map {
            ceil(it.measuredWidth + it.x).toInt()
        }.maxOrNull()
        val endPadding = actionCallback?.getEndPadding() ?: 0
        // Width is the rightmost child edge plus end padding, at least the screen width, e.g. 1800
        // plus 540 gives 2340.
        val width = ((maxChildWidth ?: MeasureSpec.getSize(widthMeasureSpec)) + endPadding).coerceAtLeast(screenWidth)
        setMeasuredDimension(width, height)
        // needed to compute scale
        measuredWidth = minOf(width, screenWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (thumbImageWidth != 0) {
            return
        }
        // Runs once: the first size change fixes the thumbnail width, e.g. height 64 gives 80, and
        // images per screen is measuredWidth divided by it.
        thumbImageWidth = (videoTimelineHeight * 1.25f).roundToInt()
        val contentScale = if (thumbBaseScale != 0.0) {
            scale / thumbBaseScale
        } else 1.0
        actionCallback?.onThumbParamsChanged(
            ThumbParams(
                thumbImageWidth,
                videoTimelineHeight,
                measuredWidth.toDouble() / thumbImageWidth,
                contentScale
            )
        )
        // top and bottom will be same values for all range containers
        rangeViews.forEach { (_, view) ->
            view.y = (height - videoTimelineHeight) / 2f
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes events only while dragging, so taps fall through otherwise.
        return dragHelper.isDragging
    }

    companion object {
        /**
         * Elevations for selected or dragged views and for the rest.
         */
        private const val LARGE_ELEVATION = 10f
        private const val SMALL_ELEVATION = 2f
    }
}
