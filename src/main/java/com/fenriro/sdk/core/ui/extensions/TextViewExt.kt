/*
 * Applies a text appearance style, calling the older context-taking overload below API 23.
 */
package com.fenriro.sdk.core.ui.extensions

import android.os.Build
import android.widget.TextView

fun TextView.setTextAppearanceCompat(themeAttrId: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(themeAttrId)
    } else {
        setTextAppearance(context, themeAttrId)
    }
}
