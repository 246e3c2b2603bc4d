/*
 * Hosts a ThumbnailStripView with an optional time label stacked on top. onMeasure sizes the
 * container to its largest visible non-text child plus margins. Only after setMeasuredDimension
 * does it measure TextView children, filling exactly that size minus their horizontal margins.
 * ensureTimeLabel creates the label lazily and adds it only once.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.resources4.R.attr as AttrIds

@SuppressLint("ViewConstructor")
class TimelineContainerView2(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Holds the label once ensureTimeLabel has created it; it stays null until then.
     */
    var timeLabelText: TextView? = null

    fun ensureTimeLabel() {
        // Repeated calls return early, so the label is added to the container at most once.
        if (timeLabelText != null) return
        createTimeLabel().also {
            timeLabelText = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Width is exact after subtracting the child's margins. Height is exact at
     * maxHeight.
     */
    private fun measureTextChild(child: View, maxWidth: Int, maxHeight: Int) {
        val layoutParams = child.layoutParams
        // Children whose layout params are not MarginLayoutParams are treated as having zero
        // horizontal margins. For example, a 300×40 container and a label with start and end
        // margins of 8 measure the label at 284×40.
        val marginStart = if (layoutParams is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(layoutParams) else 0
        val marginEnd = if (layoutParams is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(layoutParams) else 0
        child.measure(
            View.MeasureSpec.makeMeasureSpec(maxWidth - marginStart - marginEnd, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
        )
    }


    private fun createTimeLabel(): TextView {
        // Wraps the context in the style given by the theme attribute, so the TextView takes its
        // appearance from the theme.
        val context = ContextThemeWrapper(context, context.getThemeResourceId(AttrIds.timelineVideoTimeLabelStyle))
        return TextView(context).apply {
            gravity = Gravity.BOTTOM
            // Auto-sizing runs in 1-pixel steps from 1 px up to the styled text size, since unit 0
            // is pixels. Text therefore shrinks to fit the label but never grows past its style.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, textSize.toInt(), 1, 0)
        }
    }

    /**
     * Returns the first ThumbnailStripView child, throwing when none has been added.
     */
    val videoTimelineView: ThumbnailStripView
        get() = children.firstOrNull { it is ThumbnailStripView } as? ThumbnailStripView
            ?: throw IllegalArgumentException("TimelineVideoView not found")

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var measuredWidth = 0
        var measuredHeight = 0
        // Gone and invisible children are skipped, so they add nothing to the measured size.
        children.filter { it.visibility == View.VISIBLE }.forEach { child ->
            if (child is TextView) {
                // Text labels are measured after the loop, once the size is known.
            } else {
                measureChildWithMargins(
                    child, widthMeasureSpec, 0, heightMeasureSpec, 0
                )

                // Margins are added so the container covers each child's full footprint.
                val lp = child.layoutParams as LayoutParams
                measuredWidth = measuredWidth.coerceAtLeast(
                    child.measuredWidth + lp.leftMargin + lp.rightMargin
                )
                measuredHeight = measuredHeight.coerceAtLeast(
                    child.measuredHeight + lp.topMargin + lp.bottomMargin
                )
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight)
        // Text children are measured after the size is fixed and never change it.
        children.filter { it.visibility == View.VISIBLE && it is TextView }.forEach { child ->
            measureTextChild(child, measuredWidth, measuredHeight)
        }
    }
}
