/*
 * Checks that renderTextBitmap makes its bitmap as wide as the widest line and as tall as all the
 * lines, plus padding on each side.
 */
package com.fenriro.sdk.core.textimage

import android.graphics.Paint
import android.text.TextPaint
import android.view.Gravity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextBitmapRendererTest {

    @Test
    fun bitmapFitsTheWidestLineAndEveryLineWithPadding() {
        val paint = TextPaint().apply { textSize = 40f }
        val lines = listOf("short", "a much longer line")

        val bitmap = renderTextBitmap(lines, paint, Paint(), true, Gravity.CENTER, 10f, 4f)

        // Worked: with 10f of padding on each side, width is the widest line's measure + 0.5 + 20,
        // and height is two line heights of (descent - ascent + 0.5) + 20.
        val lineHeight = paint.descent() - paint.ascent() + 0.5f
        assertEquals((paint.measureText(lines[1]) + 0.5f + 20f).toInt(), bitmap.width)
        assertEquals((lineHeight * 2 + 20f).toInt(), bitmap.height)
    }
}
