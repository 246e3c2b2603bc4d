package com.fenriro.sdk.viewext

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints the drawable with the given colour.
 */
fun Drawable.tint(@ColorInt color: Int) {
    DrawableCompat.setTint(this, color)
}
