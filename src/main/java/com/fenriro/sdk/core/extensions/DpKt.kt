package com.fenriro.sdk.core.extensions

import android.content.res.Resources

/**
 * Converts this value in dp to pixels with the display density.
 */
fun Int.toDp(): Float = this * Resources.getSystem().displayMetrics.density
