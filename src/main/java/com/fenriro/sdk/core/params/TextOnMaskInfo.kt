/*
 * Pairs a text and its packed ARGB color with an area string.
 */
package com.fenriro.sdk.core.params

import androidx.annotation.ColorInt

data class TextOnMaskInfo(
    val area: String,
    val text: String,
    @ColorInt val color: Int
)
