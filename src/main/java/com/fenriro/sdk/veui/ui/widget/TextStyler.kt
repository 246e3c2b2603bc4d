/*
 * Sizes an EditText's text, its vertical padding and its compound drawables from dimensions that
 * InterestSize picks for the given text.
 */
package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.viewext.setTextSizePx
import com.fenriro.sdk.veui.ui.interaction.InterestSize

internal fun EditText.applyTextStyle(text: CharSequence) = applyStyleAndPadding(text)

private fun EditText.applyStyleAndPadding(text: CharSequence) {
    // set text size for edit text
    val interestSize = InterestSize.forLength(text)
    // The text size in pixels is also used as the drawable edge. If there is no context, both fall
    // back to 0.
    val iconSize = context?.resources?.getDimensionPixelSize(interestSize.textSizeResId) ?: 0
    val padding = context?.resources?.getDimensionPixelOffset(interestSize.paddingResId) ?: 0
    setTextSizePx(iconSize.toFloat())
    // set padding for edit text
    setPadding(paddingLeft, padding, paddingRight, padding)
    // set drawable size
    compoundDrawables.map {
        it?.apply {
            this.setBounds(0, 0, iconSize, iconSize)
        }
    }.let {
        // compoundDrawables is ordered left, top, right, bottom. Setting them again applies the
        // new bounds.
        setCompoundDrawables(it[0], it[1], it[2], it[3])
    }
}
