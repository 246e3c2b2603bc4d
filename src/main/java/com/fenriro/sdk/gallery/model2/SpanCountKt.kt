package com.fenriro.sdk.gallery.model2

import android.content.Context
import com.fenriro.sdk.core.ui.extensions.getStyledInt

internal fun Context.resolveSpanCount(spanCountAttr: Int): Int {
    val spanCountDef = getStyledInt(spanCountAttr, -1)
    // A theme value of -1 also counts as unset. Integer division means 360dp gives 3 columns and
    // widths under 120dp give 0.
    return if (spanCountDef == -1) {
        // not set in the theme: one column per 120dp of screen width
        resources.configuration.screenWidthDp / 120
    } else {
        spanCountDef
    }
}
