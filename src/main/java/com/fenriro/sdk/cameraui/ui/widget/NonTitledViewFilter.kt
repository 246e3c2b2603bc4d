/*
 * Predicate that accepts every view except TitledImageView instances.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View
import com.fenriro.sdk.core.ui.widget.TitledImageView

object NonTitledViewFilter: (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view !is TitledImageView
    }
}
