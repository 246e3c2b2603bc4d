/*
 * Paints a filled rounded rectangle behind each line of a TextView's text. drawBackground rebuilds
 * a shared Path from that line's bounds in the TextView's layout and fills it with the given
 * color. The bounds are widened by padding on each side. The RectF, Path and Paint are reused for
 * every line rather than allocated per draw.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import android.util.Log
import android.widget.TextView
import androidx.annotation.ColorInt
import java.lang.ref.WeakReference

/**
 * Render rounded background for any text line
 */
internal class RoundedBackgroundSpan(
    @ColorInt
    color: Int,
    textView: TextView,
    private val padding: Float,
    private val radius: Float
) : LineBackgroundSpan {

    /**
     * Held weakly so the span does not keep the view alive. If the view or its layout is gone, the
     * path stays empty and only a warning is logged.
     */
    private val textViewRef = WeakReference(textView)
    private val lineRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }
    private val path = Path()

    /**
     * Build combine path for line. M - move to point, L - line to point;
     * Q - quad to point with control point: M -> Q -> L -> Q -> L -> Q -> L -> Q
     */
    private fun buildLinePath(lineNumber: Int) {
        // Reset first so a skipped line draws nothing rather than the previous line's shape.
        path.reset()
        val textView = textViewRef.get()
        val layout = textView?.layout
        if (layout != null) {
            lineRect.set(
                layout.getLineLeft(lineNumber) - padding,
                layout.getLineTop(lineNumber).toFloat(),
                layout.getLineRight(lineNumber) + padding,
                layout.getLineBottom(lineNumber).toFloat()
            )
            // Lines with a padded width of at most padding*2+1 are skipped. For example, an empty
            // line with padding 8 is 16 wide, which is at most 17, so no background is drawn.
            if (!lineRect.isNarrow()) {
                path.apply {
                    // Each quadTo uses a corner as its control point and ends radius away along
                    // the next edge, so every corner is rounded by radius.
                    moveTo(lineRect.left + radius, lineRect.top)
                    quadTo(lineRect.left, lineRect.top, lineRect.left, lineRect.top + radius)
                    lineTo(lineRect.left, lineRect.bottom - radius)
                    quadTo(lineRect.left, lineRect.bottom, lineRect.left + radius, lineRect.bottom)
                    lineTo(lineRect.right - radius, lineRect.bottom)
                    quadTo(lineRect.right, lineRect.bottom, lineRect.right, lineRect.bottom - radius)
                    lineTo(lineRect.right, lineRect.top + radius)
                    quadTo(lineRect.right, lineRect.top, lineRect.right - radius, lineRect.top)
                    close()
                }
            }
        } else {
            Log.w(
                "RoundedBackgroundColor",
                "Try to get access to view that was destroyed."
            )
        }
    }

    private fun RectF.isNarrow() = width() <= padding * 2 + 1

    override fun drawBackground(
        c: Canvas,
        p: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int,
    ) {
        buildLinePath(lineNumber)
        c.drawPath(path, paint)
    }
}
