/*
 * Gives every RecyclerView item half of the configured offset on each side.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView item decoration that sets an offset on each item
 */
class OffsetItemDecoration(private val offset: ItemOffset) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.apply {
            // Halving lets neighbouring items add up to the full gap, for example right 8 plus
            // left 8 for an offset of 16; odd values round down.
            left = offset.left / 2
            top = offset.top / 2
            right = offset.right / 2
            bottom = offset.bottom / 2
        }
    }
}
