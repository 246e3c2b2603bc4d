/*
 * Shows timeline effects as child views placed on horizontal rows, turning each effect's start
 * time and length into x and width through timeMsPerPixel. setEffectsInfo, setSelectedEffect and
 * setTimeMsPerPixel all lead to runScheduledUpdate, which uses timelineViewProvider to drop,
 * rebind or build views. A long press starts a drag through the shared DragTouchListener.
 * DragListener then moves or resizes the view, auto scrolls, and reports results through
 * ActionCallback. dispatchDraw follows the host's horizontal scroll and applies the vertical
 * Scroller. timelineViewProvider must be assigned before the first update that runs with a nonzero
 * factor.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import com.fenriro.sdk.core.ui.AnimationDuration
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Children keep FrameLayout's top-left placement. Their place on screen comes from setting x and
 * y, which the framework applies as translation, so rows and time positions never go through
 * layout gravity.
 */
class TimelineEffectsContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    // Currently selected effect
    private var selectedEffect: TimelineEffect? = null
    // Effects that should be displayed on this view
    private var effects: List<TimelineEffect> = listOf()

    /**
     * Adapter that knows how to create and decorate timeline views
     */
    lateinit var timelineViewProvider: EffectViewAdapter

    /**
     * Number of effect timelenes
     */
    var timelineCount = 1
        set(value) {
            // The row map is rebuilt and layout requested only when the count really changes, so
            // assigning the same value costs nothing.
            val oldValue = field
            field = value
            if (oldValue != value) {
                timelinePositions = buildTimelinePositions(value)
                requestLayout()
            }
        }

    /**
     * All available points where the timelie effects are allowed to be
     * Defined in pixels ignoring the view's current scroll state
     */
    private var timelinePositions: Map<Int, Float> = buildTimelinePositions(timelineCount)

    /**
     * The most amount of timeline rows where the view is allowed to grow
     */
    var maxVisibleTimelineCount = 5
        set(value) {
            // Unlike timelineCount, this always requests layout; onMeasure uses it to cap the
            // height, and rows beyond it are reached by vertical scrolling.
            field = value
            requestLayout()
            invalidate()
        }

    /**
     * Used as a factor from milliseconds to pixels: x is start time times this value, and
     * buildDraggedEffect divides pixels by it to get time back. While it is 0.0,
     * runScheduledUpdate skips syncing views.
     */
    private var timeMsPerPixel: Double = 0.0

    /**
     * Ratio between editor timeline's pixels and music track's milliseconds in ms/px
     */
    fun setTimeMsPerPixel(timeMsPerPixel: Double) {
        // The update runs synchronously here instead of being posted, so views are repositioned
        // before this call returns; an update already posted by scheduleUpdate still runs later.
        this.timeMsPerPixel = timeMsPerPixel
        updateRunnable.run()
    }

    /**
     * Row height and the gap between rows in pixels; together with paddingTop they fix every row's
     * y in buildTimelinePositions and every content height.
     */
    private val timelineEffectHeight: Int
    private val verticalMargin: Int
    private val dragInvalidColor: Int
    /**
     * Alpha values are clamped to 0..255 in init; dragAlpha tints a dragged effect and
     * defaultAlpha is passed to bindPosition when a view is built.
     */
    private val dragAlpha: Int
    private val defaultAlpha: Int
    private val effectPadding: Int
    /**
     * Fraction of the visible width on each side that triggers horizontal auto scroll, and the
     * pixel step added per auto scroll tick.
     */
    private val scrollableAreaPercent : Float
    private val scrollInitialOffset : Int
    /**
     * Drawable ids handed to PointerContainerLayout for the resize handles when effects can be
     * dragged.
     */
    private val leftPointerRes: Int
    private val rightPointerRes: Int

    /**
     * When null, fallbacks apply: startOffsetPx and durationMs become 0, maxOffsetPx becomes
     * Int.MAX_VALUE in computeClampedOffset but 0 in clampX, and no events are reported.
     */
    var actionCallback: ActionCallback? = null

    // Listener for click events, reports selected effect
    private val clickListener: (View) -> Unit = { view: View ->
        view.bringToFront()
        val effect = view.getEffectOf()
        effect?.let {
            // Only reports the tapped effect; the selected look is applied later, when the caller
            // passes it back through setSelectedEffect.
            actionCallback?.onEffectSelected(it)
        }
    }
    // Listener for long press events
    private val longClickListener = View.OnLongClickListener { view -> handleLongClick(view) }
    // Current visible area
    private val visibleRect = Rect()

    // Handles effect's drag and drop
    private val touchHandler = DragTouchListener(DragListener())

    /**
     * Shared by scheduleUpdate, which posts it, and setTimeMsPerPixel, which runs it directly.
     */
    private val updateRunnable = Runnable { runScheduledUpdate() }

    /**
     * Drives vertical motion only, for flings and row-by-row auto scroll; its position is read and
     * applied in dispatchDraw.
     */
    private val scroller = Scroller(context, DecelerateInterpolator())
    // False while a fling or an auto scroll started by the view is running
    private var isScrollFinished = true

    /**
     * Set once a finger moves more than 10 px vertically in onInterceptTouchEvent; onTouchEvent
     * scrolls only while it is true.
     */
    private var isScrolling = false

    /**
     * Resizes from the left edge while keeping the right edge fixed. Example: x 100, width 200,
     * decreaseSize 20 gives a clamped width of 180 and a new x of clampX(120), so the right edge
     * stays at 300.
     */
    private fun shrinkViewWidth(view: View, decreaseSize: Int) {
        val actualChildView = view.unwrapContentView()
        val existingParams = actualChildView.layoutParams
        val targetWidth =
            computeClampedOffset(view, existingParams.width - decreaseSize, true)

        val newXOffset =
            clampX(view.x + existingParams.width - targetWidth)
        // If clampX leaves x where it was, for instance pinned at startOffsetPx, neither x nor
        // width changes, so the left edge never moves without the width following.
        val isNeedToShrink = view.x != newXOffset
        if (isNeedToShrink) {
            view.x = newXOffset
            existingParams.width = targetWidth
        }
        // Reassigning layoutParams, even unchanged, makes the inner view request a new layout.
        actualChildView.layoutParams = existingParams
    }

    /**
     * Resizes from the right edge: x stays and only the width changes, clamped between the minimum
     * duration width and the free space to the right.
     */
    private fun growViewWidth(view: View, increaseSize: Int) {
        val actualChildview = view.unwrapContentView()
        val existingParams = actualChildview.layoutParams
        existingParams.width =
            computeClampedOffset(view, existingParams.width + increaseSize, false)
        actualChildview.layoutParams = existingParams
    }

    /**
     * Called from dispatchDraw with the host's horizontal scroll change, so a dragged view follows
     * the content scrolling under the finger. Example: scroll 500 to 520 moves an EFFECT drag 20
     * px right or widens a RIGHT_POINTER drag by 20 px.
     */
    private fun moveViewByDelta(view: View, scrollOffset: Int, lastScrollX: Int) {
        when (view.getDragMode()) {
            HitTarget.EFFECT -> view.x =
                clampX(view.x + scrollOffset - lastScrollX)
            HitTarget.RIGHT_POINTER -> growViewWidth(view, scrollOffset - lastScrollX)
            HitTarget.LEFT_POINTER -> shrinkViewWidth(view, scrollOffset - lastScrollX)
            null -> Unit
        }
    }

    /**
     * Repeated calls before the next frame collapse into one sync, because scheduleUpdate removes
     * any pending runnable first.
     */
    fun setEffectsInfo(info: List<TimelineEffect>) {
        this.effects = info
        scheduleUpdate()
    }

    /**
     * The selected look is set in bindEffectView by comparing uuids, so it takes effect on the
     * next posted sync.
     */
    fun setSelectedEffect(newSelected: TimelineEffect?) {
        this.selectedEffect = newSelected
        scheduleUpdate()
    }

    // Calculates the total content height based on the number of timelines
    private fun computeContentHeight(timelines: Int): Int =
        if (timelines == 0) {
            // With no rows the view has no height at all, with no padding or margins added.
            0
        } else {
            // Example: 3 rows of height 40 with margin 8 give 3*40 + 2*8 = 136, then the view's
            // own layout margins and vertical padding are added.
            val content = timelines * timelineEffectHeight + (timelines - 1) * verticalMargin
            val params = layoutParams as? MarginLayoutParams
            content + (params?.bottomMargin ?: 0) + (params?.topMargin ?: 0) + paddingBottom + paddingTop
        }

    // Converts the y position of a view to the nearest timeline row index
    private fun findClosestTimelineIndex(y: Float): Int =
        timelinePositions.minByOrNull { abs(y - it.value) }?.key ?: 0

    // Returns final color to display selected effects with drag in progress
    private fun getDragAlphaColor(newSource: Int, isValidPlace: Boolean): Int =
        ColorUtils.setAlphaComponent(if (isValidPlace) newSource else dragInvalidColor, dragAlpha)

    /**
     *  Clamps [requestedWidth] of [targetView] between the width of the minimal duration and
     *  the free space up to the nearest neighbour on the same row.
     *
     *  @param requestedWidth - requested width of the effect view.
     *  @param isStartAdjustable - whether the start (left) edge of the view is adjusted instead of the end.
     */
    private fun computeClampedOffset(
        targetView: View,
        requestedWidth: Int,
        isStartAdjustable: Boolean,
    ): Int {
        // Row neighbours are found by exact y equality, which holds because bindEffectView and
        // dragView always set y to a value from timelinePositions.
        val rowNeighbors = children
            .filter { it != targetView }
            .filter { it.y == targetView.y }

        // Lower bound of the width in pixels, from the callback's durationMs through the same
        // factor used for positions.
        val minAllowedOffsetBasedOnDuration =
            ((actionCallback?.durationMs ?: 0L) * timeMsPerPixel).roundToInt()
        if (isStartAdjustable) {
            // Nearest view at or left of the target's x; its right edge is the boundary the left
            // edge may not cross.
            val leftNeighbor = rowNeighbors
                .filter { it.x <= targetView.x }
                .maxWithOrNull(compareBy { it.x })
            // Without a left neighbour the boundary is startOffsetPx, the x of time zero.
            val actualStartOffset = if (leftNeighbor != null) {
                leftNeighbor.x.roundToInt() + leftNeighbor.unwrapContentView().width
            } else {
                actionCallback?.startOffsetPx ?: 0
            }
            // Largest width keeping the right edge fixed. Example: neighbour at x 50 with width
            // 100 gives a boundary of 150; target x 200 with width 120 gives 170. coerceIn throws
            // if the minimum is above this maximum.
            val maxActualOffset =
                (targetView.x.roundToInt() + targetView.unwrapContentView().width - actualStartOffset)
            return requestedWidth.coerceIn(
                minAllowedOffsetBasedOnDuration, maxActualOffset
            )
        } else {
            // Without a right neighbour, the right limit is maxOffsetPx plus twice startOffsetPx
            // minus the left handle's width.
            val maxOffsetPx = actionCallback?.maxOffsetPx ?: Int.MAX_VALUE
            val startOffsetPx = actionCallback?.startOffsetPx ?: 0
            val leftPointerWidth = targetView.getLeftPointerOrNull()?.width ?: 0
            val rightNeighbor = rowNeighbors
                .filter { it.x >= targetView.x }
                .minWithOrNull(compareBy { it.x })
            val maxAllowedOffsetIncludingParentsOffset = (rightNeighbor?.x?.toInt()
                ?: (maxOffsetPx + startOffsetPx * 2 - leftPointerWidth))
            // Free width from the target's x to the limit. Example: maxOffsetPx 1000,
            // startOffsetPx 50 and a 20 px handle give a limit of 1080; at x 300 the width may
            // reach 780.
            val calculatedOffset = (maxAllowedOffsetIncludingParentsOffset - targetView.x.roundToInt())
            return requestedWidth.coerceIn(
                minAllowedOffsetBasedOnDuration, calculatedOffset
            )
        }
    }

    /**
     * True if overlapping effect is not found or the current viewport has space for scroll
     */
    private fun hasOverlapAt(
        targetView: View,
        y: Float,
    ): Boolean {
        // While scrolling overlapping is possible, so consider there is no overlapping
        val isEdgeScroll = actionCallback?.isEdgeScrollEnabled == true && (isAboveTop(y) || isBelowBottom(y))
        // Two spans overlap unless one ends at or before the other starts, so effects that touch
        // edge to edge count as free.
        val isOverlapFound =
            children
                .filter { it != targetView }
                .filter { it.y == targetView.y }
                .any {
                    !(it.x + it.unwrapContentView().width <= targetView.x || targetView.x + targetView.unwrapContentView().width <= it.x)
                }
        // True means the place is acceptable: either a finger past a scroll edge with edge scroll
        // on, or no overlap on the row.
        return isEdgeScroll || !isOverlapFound
    }

    /**
     * DST_OVER draws the color behind the background's own pixels, so it shows only where the
     * drawable is transparent. The target needs a background; buildEffectView sets one on every
     * effect view.
     */
    private fun applyColorFilter(targetView: View, colorFilter: Int) {
        targetView.background.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorFilter, BlendModeCompat.DST_OVER)
        )
    }

    /**
     * Construct new view for [TimelineEffect]
     */
    private fun buildEffectView(effect: TimelineEffect): View =
        timelineViewProvider.createEffectView(context, effect, timeMsPerPixel).run {
            // Modify targetView layout params and background
            layoutParams = layoutParams?.let { params ->
                ViewGroup.LayoutParams(
                    if (params.width > 0) params.width else ViewGroup.LayoutParams.WRAP_CONTENT,
                    timelineEffectHeight
                )
            } ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                timelineEffectHeight
            )

            // The background drawable is chosen by the provider for this view.
            setBackgroundResource(timelineViewProvider.getViewPosition(this))

            // The tint is stored in a tag so drag code can fade it and then restore it exactly
            // when the drag ends.
            val effectColor = timelineViewProvider.bindPosition(this, defaultAlpha)
            applyColorFilter(this, effectColor)
            setTag(R.id.tag_color_filter_color, effectColor)

            setPadding(effectPadding, effectPadding, effectPadding, effectPadding)
            // Wrapping may return a different view than the one built, so the caller must add the
            // returned view and not the inner one.
            prepareEffectView(this, effect)
        }

    /**
     * Handlers go on the outer view, the pointer container when dragging is allowed, while tags
     * for color and size stay on the inner view reached through unwrapContentView.
     */
    private fun prepareEffectView(view: View, effect: TimelineEffect): View {
        var targetView = view
        if (actionCallback?.canDragEffects == true) {
            targetView = PointerContainerLayout(leftPointerRes, rightPointerRes, view, context)
            targetView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Attach event handlers
        targetView.setThrottledClickListener(AnimationDuration.SHORT, clickListener)
        // One DragTouchListener is shared by every effect view.
        targetView.setOnTouchListener(touchHandler)
        targetView.setOnLongClickListener(longClickListener)
        // Provide initial params
        bindEffectView(targetView, effect)
        return targetView
    }

    /**
     * Example: start 2000 ms, factor 0.1 and startOffsetPx 50 give x 250. Row y comes from the map
     * and falls back to 0f for an index with no row.
     */
    private fun bindEffectView(targetView: View, effect: TimelineEffect) {
        targetView.setEffectTag(effect)
        val effectStartX = effect.getStartTime() * timeMsPerPixel
        targetView.x = effectStartX.toFloat() + (actionCallback?.startOffsetPx ?: 0)
        // Place the view on its timeline row using timeline positions map
        targetView.y = timelinePositions[effect.getLayerIndex()] ?: 0f
        // Apply layout params
        targetView.unwrapContentView().layoutParams =
            targetView.unwrapContentView().layoutParams.apply {
                // The width is set on the inner view, from effect.getEndTime() times the factor.
                width = (timeMsPerPixel * effect.getEndTime()).roundToInt()
            }
        // Compared by uuid, so a copied effect instance still shows as selected.
        targetView.isSelected = effect.uuid == selectedEffect?.uuid
    }

    // Brings the view above its siblings
    private fun bringViewToFront(targetView: View) {
        targetView.bringToFront()
    }

    // Returns the effect view wrapped by the pointer container or the view itself
    private fun View.unwrapContentView(): View =
        if (this is PointerContainerLayout) contentView else this

    /**
     * Its width is subtracted from the right limit in computeClampedOffset; plain views have no
     * handle.
     */
    private fun View.getLeftPointerOrNull(): View? =
        if (this is PointerContainerLayout) leftPointer else null

    /**
     * Views without this tag are ignored by syncEffectViews and handleLongClick.
     */
    private fun View.getEffectOf(): TimelineEffect? =
        getTag(R.id.tag_timed_effect) as? TimelineEffect

    private fun View.setEffectTag(effect: TimelineEffect) {
        setTag(R.id.tag_timed_effect, effect)
    }

    private fun buildTimelinePositions(timelines: Int): Map<Int, Float> =
        (0 until timelines)
            .associateBy({ it }, {
                // Row i sits at i*(height+margin) + paddingTop; height 40, margin 8 and padding 4
                // give rows at 4, 52 and 100.
                it.toFloat() * (timelineEffectHeight) + (verticalMargin) * it + paddingTop
            })

    // Clamps the given x position within available bounds
    private fun clampX(x: Float): Float {
        // minX is the x of time zero. Example: startOffsetPx 50, maxOffsetPx 1000, durationMs 3000
        // and factor 0.1 give maxX 750. If maxX ends up below minX, the result is maxX.
        val minX = (actionCallback?.startOffsetPx ?: 0).toFloat()
        val maxX =
            (actionCallback?.maxOffsetPx ?: 0).toFloat() + minX -
                    ((actionCallback?.durationMs ?: 0L) * timeMsPerPixel).toFloat()
        return min(max(x, minX), maxX)
    }

    /**
     * Both checks compare screen coordinates: rawY against visibleRect, which onMeasure fills in
     * global coordinates. They hold only when no further scroll is possible in that direction.
     */
    private fun isAboveTop(y: Float): Boolean = !canScrollVertically(-1) && y < visibleRect.top

    private fun isBelowBottom(y: Float): Boolean = !canScrollVertically(1) && y > visibleRect.bottom

    // Posts a single deferred sync of the effect views
    private fun scheduleUpdate() {
        // Removing first keeps at most one pending update.
        removeCallbacks(updateRunnable)
        post(updateRunnable)
    }

    /**
     * Edge state is reported even when views are not synced because the factor is still 0.0.
     */
    private fun runScheduledUpdate() {
        if (timeMsPerPixel != 0.0) {
            syncEffectViews()
        }
        updateScrollButtons()
    }

    // Snaps y to the nearest timeline row that is currently visible
    private fun snapToNearestRow(y: Float): Float {
        // Only rows between scrollY and scrollY plus the view height qualify, so a drag cannot
        // land on an off-screen row; if none qualifies, the result is 0f.
        val visibleTimelines = timelinePositions.filterValues { value ->
            value >= scrollY && value <= (scrollY + computeVerticalScrollExtent())
        }
        return visibleTimelines.minByOrNull { abs(y - it.value) }?.value ?: 0f
    }

    // Update effect views with new data
    private fun syncEffectViews() {
        // Remove all outdated views
        children.toList().forEach { view ->
            val oldEffect = view.getEffectOf() ?: return@forEach
            // Views whose effect uuid is no longer in the list are removed.
            if (effects.map { it.uuid }.contains(oldEffect.uuid).not()) {
                removeView(view)
            }
        }
        // Update existing views and add new ones
        effects.forEach { effect ->
            val view = children.firstOrNull { it.getEffectOf()?.uuid == effect.uuid }
            if (view != null) {
                view.getEffectOf()?.let {
                    timelineViewProvider.updateEffectView(view.unwrapContentView(), effect, it)
                }
                bindEffectView(view, effect)
            } else {
                // New effects get freshly built views added above existing ones.
                val newView = buildEffectView(effect)
                addView(newView)
            }
        }
    }

    // Try to start drag operation when long pressing the view
    private fun handleLongClick(view: View): Boolean {
        // Returning false means the long press is not reported as consumed.
        if (view.getEffectOf() == null) {
            return false
        }

        // A drag mode already on the view is kept; otherwise the whole effect is moved.
        view.setDragMode(view.getDragMode() ?: HitTarget.EFFECT)
        touchHandler.beginDrag(view)
        return false
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The dragged view is shifted by the scroll change first, then the container moves left by
        // the host's offset and the offset is remembered for the next delta.
        val scrollOffset = actionCallback?.horizontalScrollOffset ?: 0
        touchHandler.targetView?.let {
            moveViewByDelta(it, scrollOffset, lastScrollX)
        }
        x = -scrollOffset.toFloat()
        lastScrollX = scrollOffset
        // Apply the running fling or auto scroll
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.currY.coerceIn(0, maxScrollOffset)
        } else if (!isScrollFinished) {
            isScrollFinished = true
        }
        super.dispatchDraw(canvas)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // During a drag no events are intercepted, so they keep reaching the child's drag
        // listener.
        if (touchHandler.isDragging) {
            super.onInterceptTouchEvent(event)
            return false
        }

        return when (event.actionMasked) {
            // Touch down stops any fling and records the start y for the threshold check.
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                isScrolling = false
                downRawY = event.rawY
                false
            }

            MotionEvent.ACTION_MOVE -> {
                // Beyond 10 px of vertical travel the gesture is taken from the children and
                // becomes a scroll.
                if (abs(event.rawY - downRawY) > 10f) {
                    isScrolling = true
                    lastRawY = event.rawY
                    true
                } else {
                    false
                }
            }

            // Taking the up event after a scroll keeps the child from also seeing it as a click.
            MotionEvent.ACTION_UP -> {
                if (isScrolling) {
                    isScrolling = false
                    true
                } else {
                    false
                }
            }

            else -> {
                false
            }
        }
    }

    /**
     * A drag in progress consumes events without scrolling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchHandler.isDragging) {
            return true
        }
        // The detector sees every event so a fling can start when the finger lifts.
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (isScrolling) {
                    // Finger delta since the last event. Example: moving up 30 px gives dy -30, so
                    // scrollY grows by 30, clamped to 0..maxScrollOffset.
                    val dy = event.rawY - lastRawY
                    scrollY = (scrollY - dy.roundToInt()).coerceIn(0, maxScrollOffset)
                }
            }
        }
        lastRawY = event.rawY
        return isScrolling
    }

    /**
     * Range and extent feed canScrollVertically, which drives edge checks and scroll button state.
     */
    override fun computeVerticalScrollRange(): Int = computeContentHeight(timelineCount)

    override fun computeVerticalScrollExtent(): Int {
        return height
    }


    /**
     * Returns true for every event, so this view keeps receiving the whole gesture after the down
     * event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    /**
     * Host horizontal offset seen in the last dispatchDraw, the base for the next drag delta.
     */
    private var lastScrollX = 0
    private var lastRawY = 0f
    private var downRawY = 0f
    /**
     * Assigned in init by setupGestureDetector and used by onTouchEvent.
     */
    private lateinit var detector: GestureDetector

    private fun setupGestureDetector() {
        detector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float,
                ): Boolean {
                    // A downward finger fling has a positive velocity and must scroll content up,
                    // so the sign is flipped; the scroller is bounded to 0..maxScrollOffset.
                    val scrollDistance = velocityY.roundToInt()
                    scroller.fling(0, scrollY, 0, -scrollDistance, 0, 0, 0, maxScrollOffset)
                    isScrollFinished = false
                    return true
                }
            })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Take maximum allowed height based on number of timelines and size of the view
        val contentHeight = computeContentHeight(timelineCount)
        // Width reaches the farthest child right edge (measured width plus x), or the spec size if
        // there are no children.
        val width = children
            .map { child -> (child.measuredWidth + child.x).roundToInt() }
            .maxOrNull()
            ?: MeasureSpec.getSize(widthMeasureSpec)
        // Height is the content height capped at maxVisibleTimelineCount rows. Example: 8 rows
        // with a cap of 5 show 5 rows and scroll the rest.
        setMeasuredDimension(
            width,
            min(contentHeight, computeContentHeight(maxVisibleTimelineCount))
        )
        // Screen-space visible area used by auto scroll and edge checks; its right edge is capped
        // at the screen width.
        getGlobalVisibleRect(visibleRect)
        visibleRect.right = min(width, context.resources.displayMetrics.widthPixels)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Edge state is reported on every vertical scroll change.
        updateScrollButtons()
    }

    private fun updateScrollButtons() {
        val canScrollUp = canScrollVertically(-1)
        val canScrollDown = canScrollVertically(1)
        actionCallback?.onEdgeStateChanged(canScrollUp, canScrollDown)
    }

    /**
     * Zero when all rows fit, since the measured height never exceeds the content height.
     */
    private val maxScrollOffset: Int
        get() = computeVerticalScrollRange() - computeVerticalScrollExtent()

    init {
        // Each TypedArray is recycled right after its values are read.
        val effectAttributes = context.obtainStyledAttributes(attrs, R.styleable.TimelineEffectsContainerView)
        // Resources fallbacks
        val defaultTimelineHeight =
            context.resources.getDimensionPixelSize(R.dimen.timeline_music_height)
        val defaultMargin = context.resources.getDimensionPixelSize(R.dimen.timeline_music_margin)
        val defaultPadding =
            context.resources.getDimensionPixelSize(R.dimen.timeline_music_selection_rect_width)

        // Set defaults
        timelineEffectHeight =
            effectAttributes.getDimensionPixelSize(
                R.styleable.TimelineEffectsContainerView_timeline_effect_height,
                defaultTimelineHeight
            )
        verticalMargin =
            effectAttributes.getDimensionPixelSize(
                R.styleable.TimelineEffectsContainerView_timeline_single_line_vertical_margin,
                defaultMargin
            )
        dragInvalidColor = effectAttributes.getColor(
            R.styleable.TimelineEffectsContainerView_timeline_effect_drag_invalid_color,
            Color.GRAY
        )
        // Integers outside 0..255 are clamped so they stay valid alpha components.
        dragAlpha = effectAttributes.getInteger(
            R.styleable.TimelineEffectsContainerView_timeline_effect_drag_alpha,
            100
        ).coerceIn(0..255)
        defaultAlpha = effectAttributes.getInteger(
            R.styleable.TimelineEffectsContainerView_timeline_effect_default_alpha,
            200
        ).coerceIn(0..255)
        effectPadding = effectAttributes.getDimensionPixelSize(
            R.styleable.TimelineEffectsContainerView_timeline_effect_padding,
            defaultPadding
        )

        effectAttributes.recycle()

        val containerAttributes = context.obtainStyledAttributes(attrs, R.styleable.TimelineContainerView)
        // Set defaults
        scrollableAreaPercent = containerAttributes.getFloat(R.styleable.TimelineContainerView_timeline_scrollable_area_percent, 0.1f).coerceIn(0f, 1f)
        scrollInitialOffset = containerAttributes.getDimensionPixelOffset(R.styleable.TimelineContainerView_timeline_scroll_initial_offset, context.resources.getDimensionPixelSize(R.dimen.timeline_music_scroll_distance))
        leftPointerRes = containerAttributes.getResourceId(R.styleable.TimelineContainerView_timelineEffectLeftPointer, R.drawable.ic_timeline_left_pointer)
        rightPointerRes = containerAttributes.getResourceId(R.styleable.TimelineContainerView_timelineEffectRightPointer, R.drawable.ic_timeline_right_pointer)
        containerAttributes.recycle()

        // Built last, after the scroller it flings exists.
        setupGestureDetector()
    }

    /**
     * Info about current drag operation
     */
    enum class HitTarget {
        /**
         * Which part a drag affects: the left handle resizes the start, the right handle resizes
         * the end, and EFFECT moves the whole view.
         */
        LEFT_POINTER,
        RIGHT_POINTER,
        EFFECT
    }

    interface ActionCallback {
        /**
         * x of time zero in pixels, added to every position and subtracted when converting back to
         * time.
         */
        val startOffsetPx: Int
        /**
         * Converted to pixels, it sets the minimum width and lowers clampX's maximum x.
         */
        val durationMs: Long
        val maxOffsetPx: Int
        /**
         * Read on every draw; the container shifts left by it.
         */
        val horizontalScrollOffset: Int
        val isEdgeScrollEnabled: Boolean
        /**
         * Checked only when a view is built, to decide whether it gets resize handles.
         */
        val canDragEffects: Boolean

        /**
         * Gates onEffectMoved during a drag.
         */
        fun canMoveEffect(effect: TimelineEffect): Boolean

        fun onEffectDragEnd(newTimedEffect: TimelineEffect)

        /**
         * Called with null when a whole-effect drag starts.
         */
        fun onEffectSelected(effect: TimelineEffect?)

        /**
         * A non-null result replaces the view's effect tag, so later moves start from it.
         */
        fun onEffectMoved(effect: TimelineEffect): TimelineEffect?

        fun onEffectDragStarted()

        /**
         * Receives the accumulated auto scroll offset during a drag and a scroll delta when a drag
         * is committed.
         */
        fun onScrollOffsetChanged(offset: Int)

        fun onScrollAvailabilityChanged(canScrollUp: Boolean, canScrollDown: Boolean)

        /**
         * True when the finger is past the top edge, false past the bottom.
         */
        fun onDragStateChanged(canMoveUp: Boolean)

        /**
         * Reports whether vertical scrolling is possible in each direction.
         */
        fun onEdgeStateChanged(canScrollUp: Boolean, canScrollDown: Boolean)
    }

    /**
     * Handles view's move operation.
     */
    private inner class DragListener : DragTouchListener.DragCallback {

        // Accumulated horizontal auto scroll offset in pixels
        private var scrollOffset = 0
        /**
         * -1 marks no event yet in the current drag; both values are reset in onDragEnd.
         */
        private var lastRawX: Float = -1f
        /**
         * Distance from the view's top to the finger in content coordinates, so the view keeps its
         * grip point.
         */
        private var anchorY: Float = -1f

        /**
         * Time of the last vertical auto scroll step, used to space steps at least 400 ms apart.
         */
        private var lastVerticalScrollTime = -1L

        // Track drag state
        override fun onDragStart(targetView: View) {
            // Whole-effect drags fade the tint to dragAlpha and clear the current selection.
            bringViewToFront(targetView)

            if (targetView.getDragMode() == HitTarget.EFFECT) {
                val effectColor = targetView.unwrapContentView().getTag(R.id.tag_color_filter_color) as? Int ?: 0
                val alphaColor = getDragAlphaColor(effectColor, true)

                applyColorFilter(targetView.unwrapContentView(), alphaColor)
                actionCallback?.onEffectSelected(null)
            }
            (targetView as? PointerContainerLayout)?.setDragActivated(true)

            // Called for every drag mode.
            actionCallback?.onEffectDragStarted()
        }

        override fun onDragMove(
            targetView: View,
            downX: Float,
            downY: Float,
            rawX: Float,
            rawY: Float,
        ) {
            // Initialize drag state
            if (lastRawX == -1f) {
                // The first move sets lastRawX, so it contributes no horizontal delta.
                lastRawX = rawX
            }
            if (anchorY == -1f) {
                // Example: finger at 300, view y 52 and scrollY 0 give anchor 248; a finger at 340
                // then places the view near 92, which snaps to the closest visible row.
                anchorY = rawY - targetView.y + scrollY
            }

            // Handle different drag modes
            when (targetView.getDragMode()) {
                // Handles resize by the horizontal finger delta since the last event.
                HitTarget.RIGHT_POINTER -> growViewWidth(targetView, (rawX - lastRawX).roundToInt())

                HitTarget.EFFECT -> {
                    dragView(targetView, rawX, rawY)
                    autoScrollVertical(rawY)
                    // With edge scroll on, the host learns whether the finger is beyond either
                    // scroll edge.
                    if (actionCallback?.isEdgeScrollEnabled == true) {
                        actionCallback?.onScrollAvailabilityChanged(
                            isAboveTop(rawY),
                            isBelowBottom(rawY)
                        )
                    }
                }

                HitTarget.LEFT_POINTER -> shrinkViewWidth(targetView, (rawX - lastRawX).roundToInt())
                null -> Unit
            }

            // Horizontal auto scroll runs for every drag mode, including resizing.
            autoScrollHorizontal(rawX)
            // Save current offset for next delta calculation and update parent's container layout across x axis
            lastRawX = rawX
            // Requested so onMeasure can widen the view to fit the moved child.
            requestLayout()

            // Report the moved effect if the callback allows moving it
            val effect = targetView.getEffectOf() ?: return
            // The provider is updated with the new effect and the one it replaces.
            if (actionCallback?.canMoveEffect(effect) == true) {
                // Return new instance for notify UI
                val newInstance = actionCallback?.onEffectMoved(buildDraggedEffect(targetView, rawY))
                newInstance?.let {
                    targetView.setEffectTag(it)
                    timelineViewProvider.updateEffectView(
                        targetView.unwrapContentView(),
                        it,
                        effect
                    )
                }
            }
        }

        override fun onDragEnd(targetView: View, y: Float) {
            // Resetting the sentinels lets the next drag start fresh.
            lastRawX = -1f
            anchorY = -1f
            // Apply final style and notify parent's UI
            val originalColor = (targetView.unwrapContentView().getTag(R.id.tag_color_filter_color) as? Int) ?: 0
            applyColorFilter(targetView.unwrapContentView(), originalColor)

            // Check if there is an overlap and rollback the action
            if (!hasOverlapAt(targetView, y)) {
                syncEffectViews()
            } else {
                // On commit the new effect is reported and the host is told where to scroll.
                val scrollerMargin = (actionCallback?.startOffsetPx ?: 0)
                val bounds =
                    buildDraggedEffect(targetView, y)

                actionCallback?.onEffectDragEnd(bounds)
                val scrollDelta = when (targetView.getDragMode()) {
                    // Example for the left handle: x 400, startOffsetPx 50 and lastScrollX 200
                    // give 150; the right handle uses the right edge instead.
                    HitTarget.RIGHT_POINTER ->
                        (targetView.x + targetView.unwrapContentView().width - scrollerMargin - lastScrollX)
                            .roundToInt()

                    HitTarget.LEFT_POINTER -> (targetView.x - scrollerMargin - lastScrollX).roundToInt()
                    else -> 0
                }
                actionCallback?.onScrollOffsetChanged(scrollDelta)
            }
            // Clears any edge scroll indication once the drag is over.
            actionCallback?.onScrollAvailabilityChanged(false, false)
            (targetView as? PointerContainerLayout)?.setDragActivated(false)

            bringViewToFront(targetView)
        }

        /**
         * Time of the last horizontal auto scroll step; steps come at least 30 ms apart.
         */
        private var lastHorizontalScrollTime = -1L

        private fun buildDraggedEffect(targetView: View, y: Float): TimelineEffect {
            // Views reach here only with an effect tag; otherwise this throws.
            val oldEffect = targetView.getEffectOf() ?: throw IllegalStateException("Timed effect is null!")
            val scrollerMargin = (actionCallback?.startOffsetPx ?: 0)
            // Example: x 250, startOffsetPx 50 and factor 0.1 give (250-50)/0.1 = 2000 ms.
            val newStartTime = ((targetView.x - scrollerMargin) / timeMsPerPixel).roundToLong()
            val mode = targetView.getDragMode() ?: HitTarget.EFFECT
            val newLayerIndex = resolveTargetIndex(
                targetView.y,
                mode,
                y
            )
            // Width converted back to milliseconds with the same factor.
            val newDuration =
                (targetView.unwrapContentView().width / timeMsPerPixel).roundToLong()
            // Music effects change only start and row; text, sticker and pixelate effects also
            // take the new duration, and any other type throws.
            return when (oldEffect) {
                is EditorMusicEffect ->
                    oldEffect.copy(
                        startOnTimelineMs = newStartTime,
                        timelineIndex = newLayerIndex
                    )
                is ObjectEffect.TextEffect ->
                    oldEffect.copy(
                        startOnTimelineMs = newStartTime,
                        effectDurationMs = newDuration,
                        timelineIndex = newLayerIndex
                    )
                is ObjectEffect.StickerEffect ->
                    oldEffect.copy(
                        startOnTimelineMs = newStartTime,
                        effectDurationMs = newDuration,
                        timelineIndex = newLayerIndex
                    )
                is ObjectEffect.PixelateEffect ->
                    oldEffect.copy(
                        startOnTimelineMs = newStartTime,
                        effectDurationMs = newDuration,
                        timelineIndex = newLayerIndex
                    )
                else -> throw IllegalStateException("Not supported effect type")
            }
        }

        private fun autoScrollHorizontal(rawX: Float) {
            val currentTime = SystemClock.elapsedRealtime()
            // Example: visible width 1000 and percent 0.1 make bands above x 900 and below 100.
            // Each tick inside a band adds or subtracts one step; outside both the offset resets
            // to 0.
            if (currentTime - lastHorizontalScrollTime >= 30) {
                scrollOffset =
                    when {
                        rawX > (1f - scrollableAreaPercent) * visibleRect.width() -> scrollOffset + scrollInitialOffset
                        rawX < scrollableAreaPercent * visibleRect.width() -> scrollOffset - scrollInitialOffset
                        else -> 0
                    }
                actionCallback?.onScrollOffsetChanged(scrollOffset)
                lastHorizontalScrollTime = currentTime
            }
        }

        private fun autoScrollVertical(rawY: Float) {
            val currentTime = SystemClock.elapsedRealtime()
            // Within half a row of the top or bottom, one scroll of a full row plus margin starts;
            // dispatchDraw clamps it. A zero step in the middle still resets the timer.
            if (currentTime - lastVerticalScrollTime >= 400) {
                val scrollStep = when {
                    rawY < visibleRect.top + timelineEffectHeight / 2 -> -(timelineEffectHeight + verticalMargin)
                    rawY > visibleRect.bottom - timelineEffectHeight / 2 -> timelineEffectHeight + verticalMargin
                    else -> 0
                }
                scroller.startScroll(0, scrollY, 0, scrollStep)
                isScrollFinished = false
                lastVerticalScrollTime = currentTime
            }
        }

        // Resolves the timeline row index for the dragged view
        private fun resolveTargetIndex(
            targetY: Float,
            dragMode: HitTarget,
            rawY: Float,
        ) =
            when {
                (dragMode == HitTarget.EFFECT) && (actionCallback?.isEdgeScrollEnabled == true) -> {
                    // With edge scroll on, a whole-effect drag beyond the top maps to row 0 and
                    // beyond the bottom to timelineCount, one past the last existing row index.
                    if (isAboveTop(rawY)) {
                        actionCallback?.onDragStateChanged(true)
                        0
                    } else if (isBelowBottom(rawY)) {
                        actionCallback?.onDragStateChanged(false)
                        timelineCount
                    } else {
                        findClosestTimelineIndex(targetY)
                    }
                }
                else -> findClosestTimelineIndex(targetY)
            }


        private fun dragView(targetView: View, rawX: Float, rawY: Float) {
            // x follows the finger delta within clampX; y snaps to the closest visible row under
            // the grip point.
            targetView.x = clampX(targetView.x + rawX - lastRawX)
            targetView.y = snapToNearestRow(rawY - anchorY + scrollY)

            val originalColor = targetView.unwrapContentView().getTag(R.id.tag_color_filter_color) as? Int ?: 0
            // A free place keeps the effect color at drag alpha; an overlap switches to
            // dragInvalidColor at the same alpha.
            val isValidPlace = hasOverlapAt(targetView, rawY)

            val effectColor = getDragAlphaColor(originalColor, isValidPlace)

            applyColorFilter(targetView.unwrapContentView(), effectColor)
        }
    }
}
