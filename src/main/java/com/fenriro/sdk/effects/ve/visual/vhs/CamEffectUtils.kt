/*
 * Sizes and fills the character grid for the text overlay: getSymbolsSize picks a grid size from
 * the pixel size, and print packs each character of a string into one int cell.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import kotlin.math.max
import kotlin.math.roundToInt

internal fun getSymbolsSize(w: Int, h: Int): Size {
    // Example at 1920x1080: 1080 / 1920 * 24 / 1.5 = 9 rows, raised to 12; the width term rounds
    // to 0, so the grid is 24 columns.
    val symbHeight = (h.toDouble() / w.toDouble() * 24.0 / 1.5).roundToInt().coerceAtLeast(12)
    val symbWidth = max(
        24L,
        Math.round(symbHeight.toDouble() / h.toDouble() / w.toDouble() / 1.5)
    ).toInt()
    return Size(symbWidth, symbHeight)
}

internal fun print(str: String, inputX: Int, y: Int, text: MutableList<Int>) {
    var x = inputX
    for (i in str.indices) {
        // Layout is y << 16 | x << 8 | char code, so x and the char code must stay within 0..255
        // or they spill into the neighbouring field.
        val v = (y shl 16 or (x shl 8) or str[i].toInt())
        x++
        text.add(v)
    }
}
