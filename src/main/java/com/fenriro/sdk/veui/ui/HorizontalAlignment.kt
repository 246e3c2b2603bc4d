/*
 * Maps three horizontal alignments to a Gravity value, a stored index and a constraint bias.
 */
package com.fenriro.sdk.veui.ui

import android.view.Gravity

enum class HorizontalAlignment(
    val value: Int,
    val index: Int,
    val constraintBias: Float
) {
    CENTER(Gravity.CENTER, 0, 0.5f),
    START(Gravity.START, 1, 0f),
    END(Gravity.END, 2, 1f);

    /**
     * Cycles CENTER, START, END by index, so END wraps back to CENTER.
     */
    fun next(): HorizontalAlignment {
        val nextPosition = (index + 1) % values().size
        return values()[nextPosition]
    }

    companion object {
        val DEFAULT = CENTER
        fun fromIndex(index: Int): HorizontalAlignment {
            // An unknown index, such as 5, falls back to CENTER.
            return values().firstOrNull { it.index == index } ?: DEFAULT
        }
    }
}
