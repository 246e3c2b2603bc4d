/*
 * Hosts a horizontally scrolling video-editing timeline that keeps one shared pixel offset,
 * position, and uses it to drive the inflated video strip, effects container, single-range view
 * and volume badge. Touches go first to the scale helper, then to the effects and video children.
 * Drags, flings and scrolls requested by children move position, which is clamped to
 * 0..maxPosition. The Scroller is stepped inside dispatchDraw, so each frame both advances the
 * animation and reports the time back through ActionCallback. Pixels and time are converted with
 * timeMsPerPixel, which the video child sets through onScaleChanged; until then, position is never
 * turned into a time. Playback updates from setPlayerPosition are dropped while any drag or scroll
 * is running.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.ParcelUuid
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.veui.data.transition.TransitionData
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import com.fenriro.sdk.veui.ui.widget.gesture.ScaleGestureHelper
import com.google.android.material.textview.MaterialTextView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * All children come from view_media_timeline_container and are looked up by id on each use rather
 * than kept in fields.
 */
internal class TimelineContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Scales fling velocity before it reaches the Scroller; read from the
     * timeline_scroll_speed_multiplier attribute, 1.3 when absent.
     */
    private val scrollSpeedMultiplier: Float
    /**
     * Only decides whether the add-video button is shown; false when the attribute is absent.
     */
    private val supportsAddNewVideo: Boolean

    init {
        // Inflation must come first, because setupCallbacks and every later findViewById need the
        // children to exist.
        inflate(context, LayoutIds.view_media_timeline_container, this)

        // The typed array is recycled right after both values are read.
        context.obtainStyledAttributes(attrs, StyleableAttrs.TimelineContainerView).apply {
            scrollSpeedMultiplier = getFloat(
                StyleableAttrs.TimelineContainerView_timeline_scroll_speed_multiplier, 1.3f
            )
            supportsAddNewVideo = getBoolean(
                StyleableAttrs.TimelineContainerView_timeline_supports_add_new_video, false
            )
        }.recycle()
        // Wires the child callbacks before any touch can arrive; setupGestures must also run here,
        // since onTouchEvent uses the lateinit detector it creates.
        setupCallbacks()
        setupGestures()
    }

    /**
     * Host-side contract through which the timeline and its children report. Members with bodies
     * are optional and default to doing nothing, zero or false, so scaling, effect moving and edge
     * scrolling stay off unless overridden.
     */
    interface ActionCallback {
        /**
         * Given to the video child as getDurationMs; 0 when not overridden.
         */
        val duration: Long
            get() = 0L

        /**
         * Format the given time value for displaying in a label
         */
        fun formatTime(time: Long): String?

        /**
         * Position is changed by the user scrolling
         */
        fun onPositionChanged(time: Long, isMultiTouch: Boolean, isMoved: Boolean)

        /**
         * Range is clicked and selected
         */
        fun onRangeSelected(selectedRange: VideoRecordRange?) {
        }

        fun onTransitionSelected(data: TransitionData){

        }

        /**
         * Called whenever the video child reports changed thumb params, through
         * onThumbParamsChanged.
         */
        fun onThumbClicked(thumb: TimelineVideoContainerView.ThumbParams)

        /**
         * Sent with VIDEO_DRAG and EFFECT_DRAG when those drags start, and with SCALE only when a
         * pinch ends.
         */
        fun onActionStarted(mode: DragMode)

        /**
         * Drag interactions are begun/stopped
         */
        fun onDraggingChanged(isDragging: Boolean) {
        }

        /**
         * Used by the effects child as canMoveEffect; the default false blocks moving any effect.
         */
        fun canSelectEffect(effect: TimelineEffect): Boolean = false

        /**
         * Receives a moved effect and returns the effect the effects child should use; null by
         * default.
         */
        fun resolveEffect(effect: TimelineEffect): TimelineEffect? = null

        /**
         * Range is changed
         */
        fun onRangeChanged(range: VideoRecordRange) {
        }

        /**
         * Range is dropped
         */
        fun onRangeFinished(range: VideoRecordRange) {
        }

        /**
         * Effect is changed
         */
        fun onEffectChanged(effect: TimelineEffect) {
        }

        /**
         * Becomes isEdgeScrollEnabled in the effects child.
         */
        val isEffectsEnabled: Boolean
            get() = false

        /**
         * Duration given to the effects child, separate from duration.
         */
        val effectDuration: Long
            get() = 0L

        /**
         * Triggered on effect selection
         */
        fun onEffectSelected(effect: TimelineEffect?) {
        }

        /**
         * Becomes canDragEffects in the effects child; the container's own horizontal drag does
         * not check it.
         */
        val isScrollable: Boolean
            get() = false

        /**
         * Whether pinch to zoom gestures are enabled
         */
        val isScaleEnabled: Boolean
            get() = false

        /**
         * Triggered by the add-video button, which is visible only when supportsAddNewVideo is
         * set.
         */
        fun onAddVideoClicked() {
        }
    }

    companion object {
        /**
         * Bounds for the accumulated pinch scale; for example, a committed scale of 2 pinched by a
         * factor of 3 gives 6, which is clamped to 5.
         */
        private val ZOOM_RANGE = 0.1f..5.0f
    }

    /**
     * Current accumulated offset in pixels
     */
    private var position: Int = 0

    /**
     * Position in MS, recomputes to position when not dragging
     */
    private var positionMs: Long = 0L

    /**
     * Used as pixels per millisecond: toPixels multiplies milliseconds by it and
     * notifyPositionChanged divides pixels by it. It stays 0.0 until the video child's first
     * onScaleChanged; until then position reports are skipped and toPixels gives 0.
     */
    private var timeMsPerPixel: Double = 0.0

    /**
     * X of the previous event, used as the base for the next move delta.
     */
    private var lastTouchX: Float = 0f

    private var actionCallback: ActionCallback? = null

    /**
     * Set once a move passes the 10 px threshold during interception, or when any move reaches
     * onTouchEvent; while set, setPlayerPosition is ignored.
     */
    private var isDragging = false
    /**
     * Records that a pinch was running after the helper has stopped, so lifting the second pointer
     * can hand panning over to the one that remains.
     */
    private var isScaling = false
    /**
     * When false, both touch handlers return true at once and swallow the gesture before any child
     * or scroll logic sees it.
     */
    private var touchEnabled = true

    // we use a gesture detector for acceleration
    private lateinit var detector: GestureDetector
    /**
     * Shared by flings and by animated scrolls that children request; it is only advanced in
     * dispatchDraw.
     */
    private val scroller = Scroller(context, DecelerateInterpolator())
    /**
     * False from the start of a fling or animated scroll until the first frame after the Scroller
     * finishes, which sends a final report that is not marked as moving.
     */
    private var isScrollIdle: Boolean = true

    /**
     * Half the view width; used as the start offset for effects, the end padding for the video
     * strip and the base of the volume badge's x.
     */
    private var halfWidth: Int = 0

    /**
     * Extra gap added to the volume badge's x.
     */
    private val outerMargin = context.resources
        .getDimensionPixelSize(DimenIds.timeline_video_volume_outer_margin)

    /**
     * Also refreshes the current-time label, because only updateDurationLabel re-measures that
     * label's width.
     */
    fun setThumbsMeta(meta: ThumbCollector.ResultVideoThumbsMeta) {
        (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView))
            .setThumbsMeta(meta)
        updateDurationLabel()
    }

    fun setThumbs(data: Map<ParcelUuid, List<Bitmap?>>) {
        (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView))
            .setThumbs(data)
    }

    fun getShouldSetThumbsParamsDirectly() =
        (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView))
            .shouldSetThumbsParamsDirectly


    /**
     * Read-only view of the selection mode; change it with setMode so child visibility follows.
     */
    val mode: SelectionMode
        get() = _mode

    private var _mode = SelectionMode.MULTI

    /**
     * Pinch factors are relative to the gesture start: onScaleStarted saves the current scale, and
     * each onScale multiplies that saved value, so pinches compound. For example, a scale of 1.5
     * pinched by a factor of 2 becomes 3.
     */
    private val scaleHelper = ScaleGestureHelper(object : ScaleGestureHelper.ScaleGestureListener {
        private var committedScale: Float = 1f
        private var currentScale: Float = 1f

        // Used to ignore duplicate events with the same factor value
        private var lastFactor: Float = 1f

        override fun onScaleStarted() {
            committedScale = currentScale
            (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView))
                .notifyThumbParamsChanged()
        }

        override fun onScale(factor: Float) {
            // Ignores factors within 0.005 of the last applied one, so repeated or near-identical
            // events don't push the same scale to the child again.
            if (abs(factor - lastFactor) > 0.005) {
                currentScale = (committedScale * factor).coerceIn(ZOOM_RANGE)
                findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView)
                    .setScale(currentScale)
                lastFactor = factor
            }
        }

        override fun onScaleEnded() {
            (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView))
                .markImageScaled()
            // Reported only when the pinch ends, with SCALE mode.
            actionCallback?.onActionStarted(DragMode.SCALE)
        }
    })

    /**
     * Converts position to milliseconds and reports it; for example, position 500 at 0.1 gives
     * 5000 ms. positionMs, which feeds the label, changes only when the new value differs by more
     * than 100 ms, but the callback always receives the exact value.
     */
    private fun notifyPositionChanged(isMultiTouch: Boolean, isMoved: Boolean) {
        // Nothing is reported before a scale is known, because dividing by 0.0 would give
        // infinity.
        if (timeMsPerPixel == 0.0) return

        val newPos = (position / timeMsPerPixel).roundToLong()
        if (abs(newPos - positionMs) > 100) {
            positionMs = newPos
        }

        redraw()

        actionCallback?.onPositionChanged(newPos, isMultiTouch, isMoved)
    }

    /**
     * Gives an empty label when there is no callback or it returns null.
     */
    private fun formatTime(sec: Long): String {
        return actionCallback?.formatTime(sec) ?: ""
    }

    /**
     * Multiplies milliseconds by the scale and rounds; for example, 2000 ms at 0.1 gives 200 px.
     */
    private fun toPixels(millis: Int) = (millis * timeMsPerPixel).roundToInt()

    @SuppressLint("ClickableViewAccessibility")
    private fun setupCallbacks() {
        // The video child reads the shared position through getStartOffset and sends scale changes
        // and scroll requests back here.
        findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView)
            .actionCallback = (
                object : TimelineVideoContainerView.ActionCallback {
                    // Sub-pixel part of the zoom shift, carried into the next scale change so
                    // rounding doesn't slowly move the playhead.
                    private var scaleRemainder = 0.0

                    override fun getDurationMs() = actionCallback?.duration ?: 0L
                    override fun formatTime(time: Long) = this@TimelineContainerView.formatTime(time)

                    override fun getStartOffset(): Int = position

                    // Matches the halfWidth start offset given to the effects child.
                    override fun getEndPadding(): Int = halfWidth

                    override fun onDragStarted() {
                        actionCallback?.onActionStarted(DragMode.VIDEO_DRAG)
                    }

                    // Animates from the current position by offset pixels. The Scroller is only
                    // stepped in dispatchDraw, so invalidate is what starts the animation.
                    override fun onScrollOffsetChanged(offset: Int) {
                        // stop any active scrolling
                        scroller.forceFinished(true)

                        scroller.startScroll(getStartOffset(), 0, offset, 0)
                        isScrollIdle = false
                        invalidate()
                    }

                    override fun onRangeSelected(range: VideoRecordRange?) {
                        actionCallback?.onRangeSelected(range)
                    }

                    override fun onTransitionSelected(transitionData: TransitionData) {
                        actionCallback?.onTransitionSelected(transitionData)
                    }

                    // Shifts position so the same time stays under the playhead. For example,
                    // position 200 at 0.1 with a new scale of 0.2: 200 * (0.2 / 0.1 - 1) = 200, so
                    // position becomes 400, which is still 2000 ms.
                    override fun onScaleChanged(scale: Double) {
                        var diff = 0

                        if (timeMsPerPixel != 0.0) {
                            // map the same time range to the new time scale - to keep the playhead
                            // at the same position
                            val newOffset = getStartOffset() * (scale / timeMsPerPixel - 1)

                            scaleRemainder += newOffset

                            // toInt truncates toward zero, so the remainder keeps the fractional
                            // part, whether positive or negative.
                            diff = scaleRemainder.toInt()
                            scaleRemainder -= diff
                        }

                        // The effects child gets the same scale so both strips stay aligned.
                        timeMsPerPixel = scale
                        (findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView))
                            .setTimeMsPerPixel(scale)
                        // Not clamped here; the next move or scroll step clamps it to
                        // 0..maxPosition.
                        position += diff.toInt()
                        invalidate()
                    }

                    // A click on a range is forwarded as onRangeChanged, not as onRangeSelected.
                    override fun onRangeClicked(range: VideoRecordRange) {
                        actionCallback?.onRangeChanged(range)
                    }

                    override fun onRangeDragEnded(range: VideoRecordRange) {
                        actionCallback?.onRangeFinished(range)
                    }

                    override fun onThumbParamsChanged(thumbParams: TimelineVideoContainerView.ThumbParams) {
                        actionCallback?.onThumbClicked(thumbParams)
                    }
                }
            )

        // The effects child shares the same position and Scroller; its own drags ask for scrolls
        // through onScrollOffsetChanged.
        findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)
            .actionCallback = (
                object : TimelineEffectsContainerView.ActionCallback {
                    // Updates the scroll offset due to a manual drag
                    override fun onScrollOffsetChanged(offset: Int) {
                        // stop any active scrolling
                        scroller.forceFinished(true)

                        // horizontalScrollOffset returns position, so this behaves the same as the
                        // video child's version.
                        scroller.startScroll(horizontalScrollOffset, 0, offset, 0)
                        isScrollIdle = false
                        invalidate()
                    }

                    override fun onDragStateChanged(dragging: Boolean) {
                        actionCallback?.onDraggingChanged(dragging)
                    }

                    // Each indicator is hidden when its side reports false.
                    override fun onScrollAvailabilityChanged(left: Boolean, right: Boolean) {
                        findViewById<View>(ViewIds.timelineEffectContainerTopIncrementIndicatorView).isInvisible = !left
                        findViewById<View>(ViewIds.timelineEffectContainerBottomIncrementIndicatorView).isInvisible = !right
                    }

                    override fun canMoveEffect(effect: TimelineEffect): Boolean {
                        return actionCallback?.canSelectEffect(effect) ?: false
                    }

                    override fun onEffectMoved(effect: TimelineEffect): TimelineEffect? {
                        return actionCallback?.resolveEffect(effect)
                    }

                    // Each shadow is shown only on an edge that reports true.
                    override fun onEdgeStateChanged(top: Boolean, bottom: Boolean) {
                        findViewById<View>(ViewIds.timelineEffectContainerTopShadowView).isInvisible = !top
                        findViewById<View>(ViewIds.timelineEffectContainerBottomShadowView).isInvisible = !bottom
                    }

                    override fun onEffectDragEnd(effect: TimelineEffect) {
                        actionCallback?.onEffectChanged(effect)
                    }

                    override val horizontalScrollOffset: Int
                        get() = position

                    override val startOffsetPx: Int
                        get() = halfWidth

                    override val maxOffsetPx: Int
                        get() = this@TimelineContainerView.maxPosition

                    override val isEdgeScrollEnabled: Boolean
                        get() = actionCallback?.isEffectsEnabled ?: false

                    override val durationMs: Long
                        get() = actionCallback?.effectDuration ?: 0L

                    override fun onEffectSelected(effect: TimelineEffect?) {
                        actionCallback?.onEffectSelected(effect)
                    }

                    override val canDragEffects: Boolean
                        get() = actionCallback?.isScrollable ?: false

                    override fun onEffectDragStarted() {
                        actionCallback?.onActionStarted(DragMode.EFFECT_DRAG)
                    }
                }
            )

        // The single-range view measures itself against the same scroll width and offset as the
        // other children.
        findViewById<TimelineSingleView>(ViewIds.timelineSingleTimelineView)
            .actionCallback = (
                object : TimelineSingleView.SizeProvider {
                    override fun width() = maxPosition
                    override fun offset() = position
                }
            )


        findViewById<AppCompatImageView>(ViewIds.timelineAddVideo).run {
            isVisible = supportsAddNewVideo
            setThrottledClickListener {
                actionCallback?.onAddVideoClicked()
            }
        }
        // Tapping the strip at the bottom clears the range selection by passing null.
        findViewById<View>(ViewIds.timelineContainerBottomTouchLine).setThrottledClickListener {
            actionCallback?.onRangeSelected(null)
        }
    }

    /**
     * Only flings come from the detector; drags and pinches are handled by hand in onTouchEvent.
     */
    private fun setupGestures() {
        detector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    // Velocity is negated, because dragging left moves the timeline forward, and
                    // then multiplied; for example, 1000 px/s at 1.3 becomes -1300. X is bounded
                    // to 0..maxPosition.
                    scroller.fling(
                        position, 0,
                        -(velocityX * scrollSpeedMultiplier).roundToInt(), 0,
                        0, maxPosition,
                        0, 10
                    )
                    isScrollIdle = false
                    redraw()
                    return true
                }
            }
        )
    }

    /**
     * Scrollable width in pixels, as reported by the video child; it is the upper limit for
     * position.
     */
    private val maxPosition: Int
        get() = (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView))
            .imageAreaRange

    /**
     * Sets the label width to 1.5 times the measured width of the current text; for example, 80 px
     * becomes 120 px. dispatchDraw later changes only the text, so the width set here stays.
     */
    private fun updateDurationLabel() {
        val durationView = findViewById<MaterialTextView>(ViewIds.timelineContainerCurrentDuration)
        durationView.text = formatTime(positionMs)
        durationView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        durationView.updateLayoutParams {
            width = (durationView.measuredWidth * 1.5f).roundToInt()
        }
    }

    private fun updateVolumeView() {
        // translation that goes from center to the right
        findViewById<VideoVolumeView>(ViewIds.videoVolumeView).run {
            // Follows the timeline: with halfWidth 540 and margin 16, position 0 puts the badge at
            // x 556 and position 200 puts it at x 356.
            x = (halfWidth - position + outerMargin).toFloat()
        }
    }

    private fun redraw() {
        invalidate()
    }

    /**
     * Offers the event to the children by calling their handlers directly; the first one that
     * claims it stops the chain, and the container then declines to intercept so normal dispatch
     * still reaches that child. Otherwise the container takes the gesture only after a horizontal
     * move of more than 10 px.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Intercepting while disabled sends every event to onTouchEvent, which also returns true
        // at once.
        if (touchEnabled.not()) return true
        var intercept = false

        // scaling has priority over other gesture detectors
        if (actionCallback?.isScaleEnabled == true) {
            scaleHelper.onTouchEvent(event)
        }
        // Once a pinch is running, the children see no further events.
        if (scaleHelper.isScaling) {
            return true
        }

        intercept = intercept || findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)
            .onInterceptTouchEvent(event)
        intercept = intercept || findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)
            .onTouchEvent(event)
        intercept = intercept || findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView)
            .onInterceptTouchEvent(event)
        intercept = intercept || findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView)
            .onTouchEvent(event)

        if (intercept) return false

        // Updated here so the first move that reaches onTouchEvent after interception measures
        // from this event.
        lastTouchX = event.x

        return when (event.actionMasked) {
            // A touch-down stops any fling so the finger holds the timeline; the down itself is
            // never intercepted.
            MotionEvent.ACTION_DOWN -> {
                // always stop any scrolling in touch start
                scroller.forceFinished(true)
                isDragging = false
                downTouchX = event.x
                false
            }

            MotionEvent.ACTION_MOVE -> {
                if (abs(event.x - downTouchX) > 10f) {
                    isDragging = true
                    true
                } else {
                    false
                }
            }

            // The lift is intercepted only after a drag, so plain taps still go to the children.
            MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    isDragging = false
                    true
                } else {
                    false
                }
            }

            else -> false
        }
    }


    // X of the touch-down, used for the drag threshold
    private var downTouchX = 0f

    /**
     * Always reports the event as handled, so this view keeps receiving the rest of the gesture
     * even when nothing consumed the down event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        halfWidth = w / 2
    }

    /**
     * Pans by moving position opposite to the finger and clamping it to 0..maxPosition. Time is
     * reported on every down and move with isMoved true, and once more on up or cancel with
     * isMoved false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchEnabled.not()) return true
        if (actionCallback?.isScaleEnabled == true) {
            scaleHelper.onTouchEvent(event)
        }

        if (scaleHelper.isScaling) {
            isScaling = true
            return true
        } else if (isScaling) {
            // With exactly two pointers, the one left down is at index (actionIndex + 1) % 2, so
            // lifting index 0 keeps index 1. Resetting lastTouchX to it avoids a jump on the next
            // move.
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.pointerCount == 2) {
                // After scaling was interrupted by lifting a pointer, subsequent translation works
                // with remaining pointer
                isScaling = false
                lastTouchX = event.getX((event.actionIndex + 1) % 2)
                return true
            }
        }

        // The detector sees every event that gets this far, so a fast lift starts a fling after
        // the manual drag.
        detector.onTouchEvent(event)

        var redraw = false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                redraw = true
            }

            MotionEvent.ACTION_MOVE -> {
                isDragging = true

                val dx = event.x - lastTouchX

                // Inverts the delta to compensate for the reverse scrolling direction -
                // when dragging left, scroll goes right
                position -= dx.roundToInt()
                // For example, at position 10 a 30 px move to the right gives 10 - 30 = -20, which
                // is clamped to 0.
                position = max(position, 0)
                position = min(position, maxPosition)

                redraw = true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
                notifyPositionChanged(true, false)
            }
        }

        lastTouchX = event.x

        if (redraw) {
            notifyPositionChanged(true, true)
        }

        // Claims the stream only while dragging; dispatchTouchEvent still returns true either way.
        return isDragging
    }

    fun getActionCallback(): ActionCallback? = actionCallback

    fun setActionCallback(actionCallback: ActionCallback?) {
        this.actionCallback = actionCallback
    }

    fun setEnabledTouch(enabledTouch: Boolean) {
        this.touchEnabled = enabledTouch
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        (findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)).maxVisibleTimelineCount =
            count
    }

    /**
     * SINGLE shows the single-range view and removes the effects container from layout; any other
     * mode shows the effects container and sets the single view to gone.
     */
    fun setMode(value: SelectionMode) {
        _mode = value

        val isSingle = mode == SelectionMode.SINGLE
        findViewById<TimelineSingleView>(ViewIds.timelineSingleTimelineView).isVisible = isSingle
        findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView).isGone = isSingle
        requestLayout()
    }

    /**
     * Sets a new playback position
     */
    fun setPlayerPosition(positionMs: Long) {
        // Playback updates are ignored while the user drags the container or the video strip, or
        // while a fling or animated scroll runs, so they can't fight the gesture.
        if (isDragging || !isScrollIdle || findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView).isDragging) {
            return
        }

        // Only the upper bound is applied; for example, 3000 ms at 0.1 gives 300 px, limited to
        // maxPosition. positionMs takes the exact value, bypassing the 100 ms rule.
        position = toPixels(positionMs.toInt())
        position = min(position, maxPosition)
        this.positionMs = positionMs

        redraw()
    }

    fun setSelectedEffect(effect: TimelineEffect?) {
        (findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)).setSelectedEffect(effect)
    }

    fun setSelectedRange(range: VideoRecordRange?) {
        (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView)).selectedRange = range
    }

    fun setShouldSetThumbsParamsDirectly(value: Boolean) {
        findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView)
            .shouldSetThumbsParamsDirectly = value
    }

    fun setTimelineCount(count: Int) {
        (findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)).timelineCount = count
    }

    fun setTimelineViewProvider(provider: EffectViewAdapter) {
        (findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)).timelineViewProvider =
            provider
    }

    fun setVideoVolumeString(volume: String) {
        findViewById<VideoVolumeView>(ViewIds.videoVolumeView).setVolumeText(volume)
    }

    fun setTotalDuration(duration: Long) {
        findViewById<MaterialTextView>(ViewIds.timelineContainerTotalDuration).text = formatTime(duration)

    }

    fun setAddVideoActivated(value: Boolean){
        findViewById<AppCompatImageView>(ViewIds.timelineAddVideo).isActivated = value
    }


    /**
     * Each frame advances the Scroller: while it runs, position follows currX, is clamped and is
     * reported as moving. notifyPositionChanged invalidates, which schedules the next frame. On
     * the first frame after the Scroller finishes, one final report with isMoved false marks
     * scrolling as idle.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (scroller.computeScrollOffset()) {
            position = scroller.currX
            position = max(position, 0)
            position = min(position, maxPosition)

            notifyPositionChanged(true, true)
        } else if (!isScrollIdle) {
            isScrollIdle = true
            notifyPositionChanged(true, false)
        }

        (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView)).invalidate()

        // see also updateDurationLabel
        findViewById<MaterialTextView>(ViewIds.timelineContainerCurrentDuration).text = formatTime(positionMs)

        // Only the strip shown in the current mode is redrawn.
        if (_mode == SelectionMode.SINGLE) {
            (findViewById<TimelineSingleView>(ViewIds.timelineSingleTimelineView)).invalidate()
        } else if (_mode == SelectionMode.MULTI) {
            (findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)).invalidate()
        }

        // Repositions the volume badge from the position set above before the children are drawn.
        updateVolumeView()

        super.dispatchDraw(canvas)
    }

    /**
     * Transitions default to an empty list.
     */
    fun setRangesAndTransitions(
        ranges: List<VideoRecordRange>,
        transitions: List<TransitionData> = emptyList()
    ) {
        (findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView))
            .setRangesAndTransitions(ranges, transitions)
    }

    fun setEffectsInfo2(trackList: List<TimelineEffect>) {
        (findViewById<TimelineEffectsContainerView>(ViewIds.timelineEffectContainerView)).setEffectsInfo(trackList)
    }

    fun setVolumeVisible(visible: Boolean) {
        findViewById<VideoVolumeView>(ViewIds.videoVolumeView).isVisible = visible
    }

    /**
     * Takes milliseconds and converts them with the same scale as the playhead.
     */
    fun offsetSingleTimeline(offset: Int) {
        (findViewById<TimelineSingleView>(ViewIds.timelineSingleTimelineView)).setEndOffset(toPixels(offset))
    }

    /**
     * This local position hides the field, so the shared scroll offset does not change.
     */
    fun setSingleTimelinePosition(millis: Int) {
        val position = toPixels(millis)
        (findViewById<TimelineSingleView>(ViewIds.timelineSingleTimelineView)).setStartOffset(position)
    }

    /**
     * Only forwards the flag to setShowTimeLabels on the video strip.
     */
    fun setVideoEnabled(isEnabled: Boolean) {
        findViewById<TimelineVideoContainerView>(ViewIds.timelineVideoTimelineView).setShowTimeLabels(
            isEnabled
        )
    }

    /**
     * Resets the offsets set through offsetSingleTimeline and setSingleTimelinePosition.
     */
    fun clearSingleTimeline() {
        (findViewById<TimelineSingleView>(ViewIds.timelineSingleTimelineView)).resetOffsets()
    }

}
