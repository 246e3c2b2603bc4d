/*
 * Makes the window background transparent and drops the title; requestFeature must run before
 * content is set.
 */
package com.fenriro.sdk.core.ui.extensions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

fun Window.hideTitleAndBackground() {
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    requestFeature(Window.FEATURE_NO_TITLE)
}
