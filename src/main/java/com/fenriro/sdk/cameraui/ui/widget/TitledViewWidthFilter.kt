/*
 * Predicate that accepts only TitledImageView instances already measured with a width above zero.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Filter for [TitledImageView]
 */
object TitledViewWidthFilter: (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is TitledImageView && view.measuredWidth > 0
    }
}
