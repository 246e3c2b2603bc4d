/*
 * Renders a list of text lines into one ARGB_8888 bitmap, one line per row, aligned by a Gravity
 * value. renderTextBitmap measures every line to size the bitmap and can draw a rounded background
 * behind each non-empty line. It then draws the text. The backgrounds go first so that the text is
 * drawn over them. Each row is one line height tall, where line height is the paint's descent
 * minus its ascent.
 */
package com.fenriro.sdk.core.textimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.view.Gravity

fun renderTextBitmap(
    texts: List<String>,
    textPaint: TextPaint,
    backgroundPaint: Paint,
    withBackground: Boolean,
    gravity: Int,
    padding: Float,
    cornerRadius: Float
): Bitmap {
    // The widths are measured once and used both for the bitmap width and for the width of each
    // background.
    val textWidths = texts.map(textPaint::measureText)

    // texts must not be empty, because max() throws on an empty list. The extra 0.5 offsets the
    // truncation done by toInt below.
    val width = textWidths.max() + 0.5f + padding * 2
    // Example: with ascent -20 and descent 5, itemHeight is 25.5, so two lines with padding 4 give
    // a height of 25.5 * 2 + 8 = 59.
    val itemHeight = (textPaint.descent() - textPaint.ascent()) + 0.5f
    val height = itemHeight * texts.size + padding * 2

    val bitmap = Bitmap.createBitmap(
        width.toInt(),
        height.toInt(),
        Bitmap.Config.ARGB_8888
    )

    // Backgrounds are drawn before the text so the glyphs stay on top.
    Canvas(bitmap).apply {
        if (withBackground) {
            drawTextBackgrounds(this, backgroundPaint, texts, textWidths, textPaint.descent() - textPaint.ascent(), width, gravity, padding, cornerRadius)
        }
        drawTextLines(this, textPaint, width, texts, gravity, padding)
    }

    return bitmap
}

private fun drawTextLines(
    canvas: Canvas,
    textPaint: Paint,
    width: Float,
    lines: List<String>,
    gravity: Int,
    padding: Float
) {
    // The first baseline is at -ascent, which puts the top of the first line at y = 0. Each later
    // line moves down by one line height.
    var prevHorizontalOffset = -textPaint.ascent()
    lines.forEach { text ->
        val computedPadding = when(gravity) {
            // Centers the line in the full bitmap width, which already includes both paddings.
            Gravity.CENTER -> (width - textPaint.measureText(text)) / 2
            // Right-aligns the line so that it ends padding px before the right edge.
            Gravity.END -> width - textPaint.measureText(text) - padding
            else -> padding
        }
        canvas.drawText(
            text,
            computedPadding,
            prevHorizontalOffset,
            textPaint
        )
        prevHorizontalOffset += (textPaint.descent() - textPaint.ascent())
    }
}

/**
 * Draws one rounded box for each non-empty line. Each box is its text width plus twice the padding
 * wide and one row tall, placed at that line's row index.
 */
private fun drawTextBackgrounds(
    canvas: Canvas,
    paint: Paint,
    texts: List<String>,
    widths: List<Float>,
    itemHeight: Float,
    bitmapWidth: Float,
    gravity: Int,
    padding: Float,
    cornerRadius: Float
) {
    val backgroundRect = RectF()
    // Picks the function for each box's left edge once, before the loop. Example: with bitmapWidth
    // 108, width 50 and padding 4, CENTER gives (108 - 50 - 8) / 2 = 25, so the box spans 25 to
    // 83.
    val computeHorizontalOffset: (Float) -> Float = when(gravity) {
        Gravity.CENTER -> {
            { width ->
                (bitmapWidth - width - padding * 2) / 2
            }
        }
        // With END the box's right edge falls exactly on bitmapWidth.
        Gravity.END -> {
            { width ->
                bitmapWidth - 2 * padding - width
            }
        }
        else -> {
            { 0.0f }
        }
    }

    // Empty lines get no box, but index still counts them, so the boxes stay lined up with the
    // text rows.
    widths.zip(texts).forEachIndexed { index, (width, text) ->
        if (text.isNotEmpty()) {
        val horizontal = computeHorizontalOffset(width)
        backgroundRect.set(
            horizontal,
            (index * itemHeight),
            horizontal + width + padding * 2,
            (index + 1) * itemHeight
        )

        val backgroundPath = createRoundedRectPath(backgroundRect, cornerRadius)
        canvas.drawPath(backgroundPath, paint)
        }
    }
}

/**
 * Builds a rectangle path whose corners are quadratic curves that use the rectangle corner as the
 * control point. cornerRadius is used as given on both axes.
 */
private fun createRoundedRectPath(rect: RectF, cornerRadius: Float): Path {
    return Path().apply {
        moveTo(rect.left + cornerRadius, rect.top)
        quadTo(rect.left, rect.top, rect.left, rect.top + cornerRadius)
        lineTo(rect.left, rect.bottom - cornerRadius)
        quadTo(rect.left, rect.bottom, rect.left + cornerRadius, rect.bottom)
        lineTo(rect.right - cornerRadius, rect.bottom)
        quadTo(rect.right, rect.bottom, rect.right, rect.bottom - cornerRadius)
        lineTo(rect.right, rect.top + cornerRadius)
        quadTo(rect.right, rect.top, rect.right - cornerRadius, rect.top)
        close()
    }
}
