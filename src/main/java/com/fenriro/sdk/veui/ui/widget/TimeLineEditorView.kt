/*
 * Combines a seek bar, a ThumbnailsView and a TimelineEffectsView from an inflated layout into one
 * timeline and sizes, pads and rounds them from XML attributes. The seek bar works in pixels:
 * setDuration sets its maximum to the measured width and derives scale, the pixels per duration
 * unit. setProgressPosition converts from duration units to pixels, and the seek listener converts
 * user drags back before calling onProgressChangedCallback. The effects list shown by
 * TimelineEffectsView is read from and written back to an EffectsHistory, which keeps undo
 * history. setDuration waits for layout in the same way as the thumbnail setters.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.viewext.copyFrames
import com.fenriro.sdk.editor.model.EffectsHistory
import com.fenriro.sdk.editor.model.TimelineEntryPosition
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import java.util.Stack

/**
 * Timeline with a seek bar, video thumbnails and an effects overlay
 */
class TimeLineEditorView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private var duration: Int = 0
    /**
     * Current position in duration units, the same units as duration, not seek bar pixels.
     */
    private var progress: Int = 0
    /**
     * Seek bar pixels per duration unit. It stays 0 until setDuration runs, and that value is
     * treated as "no mapping" both ways.
     */
    private var scale: Double = 0.0
    private val effectsManager = EffectsHistory()

    private val seekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Only user drags are reported; progress set through setProgressPosition does not call
            // the callback.
            if (fromUser) {
                // Seek bar progress is measured in pixels; dividing by scale maps it back onto the duration
                this@TimeLineEditorView.progress =
                    if (scale == 0.0) progress else (progress / scale).toInt()
                // Callbacks are suppressed while this view or an ancestor is not visible.
                if (this@TimeLineEditorView.isShown) {
                    onProgressChangedCallback.invoke(this@TimeLineEditorView.progress)
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            if (this@TimeLineEditorView.isShown) {
                onUserStopTrackingTimelineCallback.invoke()
            }
        }
    }

    /**
     * Receives the position in duration units. For width 1000 and duration 20000, scale is 0.05,
     * so a drag to pixel 500 reports 10000.
     */
    var onProgressChangedCallback: (progress: Int) -> Unit = {}
    var onUserStopTrackingTimelineCallback: () -> Unit = {}

    init {
        context.layoutInflater.inflate(R.layout.view_timeline_editor, this)
        // Lets children draw outside their bounds, for example a seek bar thumb larger than the
        // strip.
        clipChildren = false
        val attrs = context.obtainStyledAttributes(attr, R.styleable.TimeLineEditorView)
        val thumbDrawable = attrs.getResourceId(
            R.styleable.TimeLineEditorView_timeline_editor_seekbar_thumb,
            R.drawable.ic_editor_thumb
        )
        val colorId = attrs.getResourceId(
            R.styleable.TimeLineEditorView_timeline_editor_seekbar_thumb_color,
            android.R.color.white
        )

        val thumbsViewHeight = attrs.getDimensionPixelSize(
            R.styleable.TimeLineEditorView_timelineThumbnailsViewHeight,
            context.resources.getDimensionPixelSize(R.dimen.timeline_overlay_height)
        )
        findViewById<ThumbnailsView>(R.id.timelineThumbNailsView).updateLayoutParams {
            height = thumbsViewHeight
        }

        val effectViewAlpha = attrs.getFloat(R.styleable.TimeLineEditorView_timelineEffectsViewAlpha, 1.0f)
        findViewById<TimelineEffectsView>(R.id.timelineEffectsView).alpha = effectViewAlpha

        val effectsViewHeight = attrs.getDimensionPixelSize(
            R.styleable.TimeLineEditorView_timelineEffectsViewHeight,
            context.resources.getDimensionPixelSize(R.dimen.timeline_overlay_height)
        )

        findViewById<TimelineEffectsView>(R.id.timelineEffectsView).updateLayoutParams {
            height = effectsViewHeight
        }

        val cornerRadius = attrs.getDimension(
            R.styleable.TimeLineEditorView_timelineCornerRadius,
            0f
        )
        findViewById<ThumbnailsView>(R.id.timelineThumbNailsView).setCornerRadius(cornerRadius)
        findViewById<TimelineEffectsView>(R.id.timelineEffectsView).setCornerRadius(cornerRadius)

        val thumbWidth = attrs.getDimensionPixelSize(
            R.styleable.TimeLineEditorView_timelineThumbWidth,
            context.resources.getDimensionPixelSize(R.dimen.timeline_editor_thumb_width)
        )
        val thumbHeight = attrs.getDimensionPixelSize(
            R.styleable.TimeLineEditorView_timelineThumbHeight,
            context.resources.getDimensionPixelSize(R.dimen.timeline_editor_thumb_height)
        )
        setupThumb(thumbDrawable, thumbWidth, thumbHeight, colorId)

        // Recycled only after the last attribute read; reading after recycle is not allowed.
        attrs.recycle()
    }

    private fun setupThumb(thumbDrawable: Int, thumbWidth: Int, thumbHeight: Int, colorId: Int) {
        val timelineSeekBar = findViewById<SeekBar>(R.id.timelineSeekBar)
        // The thumb drawable resource must inflate to a GradientDrawable, or this cast throws.
        // setSize and the color then override its size and color.
        val gd = ContextCompat.getDrawable(context, thumbDrawable) as GradientDrawable
        gd.setSize(thumbWidth, thumbHeight)
        gd.color = ColorStateList.valueOf(ContextCompat.getColor(context, colorId))
        timelineSeekBar.thumb = gd
        timelineSeekBar.setOnSeekBarChangeListener(seekListener)
        // Half the thumb width on each side keeps the thumb center over the strip edges at
        // progress 0 and max. The same padding is given to the thumbnail and effects views so
        // their drawn areas line up with the thumb's travel.
        applyPadding(thumbWidth / 2)
    }

    /**
     * Applies the same horizontal padding to the seek bar, thumbnails and effects views
     */
    private fun applyPadding(padding: Int) {
        listOf<View>(
            findViewById(R.id.timelineSeekBar),
            findViewById(R.id.timelineThumbNailsView),
            findViewById(R.id.timelineEffectsView)
        ).forEach {
            it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
        }
    }

    /**
     * Replaces the shown effects with whatever EffectsHistory.undo returns.
     */
    fun restoreEffects() {
        findViewById<TimelineEffectsView>(R.id.timelineEffectsView).effectsList =
            effectsManager.undo()
    }

    /**
     * Pushes the list currently shown by the effects view onto the history.
     */
    fun saveEffects() {
        effectsManager.pushHistory(
            findViewById<TimelineEffectsView>(R.id.timelineEffectsView).effectsList
        )
    }

    fun trimEffects(currentDuration: Int) {
        // Fraction of the timeline at the current position; for progress 5000 of duration 20000 it
        // is 0.25.
        val eventPosition: Float = progress.toFloat() / duration
        val timelineEffectsView = findViewById<TimelineEffectsView>(R.id.timelineEffectsView)
        val currentEffectsList: ArrayList<TimelineEntryPosition> =
            findViewById<TimelineEffectsView>(R.id.timelineEffectsView)
                .effectsList.copyFrames()
        // The list from copyFrames, not the view's own list, is passed to startEffect and then
        // shown.
        effectsManager.startEffect(eventPosition, currentDuration, currentEffectsList)
        timelineEffectsView.effectsList = currentEffectsList
    }

    fun moveEffects(currentDuration: Int) {
        // Here the position comes from the argument, not from progress, again as a fraction of
        // duration.
        val eventPosition: Float = currentDuration.toFloat() / duration
        val timelineEffectsView = findViewById<TimelineEffectsView>(R.id.timelineEffectsView)
        val currentEffectsList: ArrayList<TimelineEntryPosition> =
            timelineEffectsView.effectsList
        // Unlike trimEffects, this passes the view's own list, then assigns it back.
        effectsManager.extendEffect(eventPosition, currentEffectsList)
        timelineEffectsView.effectsList = currentEffectsList
    }

    /**
     * Returns the history stack held by EffectsHistory, not a copy made here.
     */
    fun getEffectsHistory(): Stack<ArrayList<TimelineEntryPosition>> {
        return effectsManager.effectsHistoryStack
    }

    /**
     * Replaces the whole history and shows the effects EffectsHistory reports as current for it.
     */
    fun setEffectsHistory(history: Stack<ArrayList<TimelineEntryPosition>>) {
        effectsManager.effectsHistoryStack = history
        findViewById<TimelineEffectsView>(R.id.timelineEffectsView).effectsList =
            effectsManager.getCurrentEffects()
    }

    fun setDuration(duration: Int) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // The maximum is the measured width, so seek bar progress is a pixel offset, not a
            // time.
            findViewById<SeekBar>(R.id.timelineSeekBar).max =
                measuredWidth

            this.duration = duration
            // For width 1000 and duration 20000, scale is 0.05. A duration of 0 leaves scale at 0,
            // so positions pass through unscaled.
            scale = if (this@TimeLineEditorView.duration == 0) 0.0 else measuredWidth.toDouble() / duration
        } else {
            // Deferred until the next layout so that measuredWidth is final; the listener runs
            // once and removes itself.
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
                    findViewById<SeekBar>(R.id.timelineSeekBar).max = measuredWidth

                    this@TimeLineEditorView.duration = duration
                    scale = if (this@TimeLineEditorView.duration == 0) 0.0 else measuredWidth.toDouble() / duration
                }
            })
        }
    }

    fun setProgressPosition(newPosition: Int) {
        this.progress = newPosition
        // Converts duration units to seek bar pixels. With scale 0.05, position 10000 becomes 500;
        // before setDuration, scale is 0 and the thumb goes to 0.
        val position = (this.progress * scale).toInt()
        findViewById<SeekBar>(R.id.timelineSeekBar).progress = position
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        findViewById<ThumbnailsView>(R.id.timelineThumbNailsView).setThumbs(thumbs)
    }

    fun setThumbsMeta(meta: ThumbCollector.ResultVideoThumbsMeta) {
        findViewById<ThumbnailsView>(R.id.timelineThumbNailsView).setThumbsMeta(meta)
    }


    /**
     * Disabling the seek bar stops user drags, and with them onProgressChangedCallback;
     * setProgressPosition still moves it.
     */
    fun setTimelineClickable(isClickable: Boolean) {
        findViewById<SeekBar>(R.id.timelineSeekBar).isEnabled = isClickable
    }
}
