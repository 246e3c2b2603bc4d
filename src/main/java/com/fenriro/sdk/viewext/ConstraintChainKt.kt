/*
 * Rebuilds a horizontal chain in a ConstraintLayout, using the ConstraintSet chain style that
 * matches the given SpreadMode.
 */
package com.fenriro.sdk.viewext

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.veui.ui.SpreadMode

fun ConstraintLayout.setChainStyle(
    chainType: SpreadMode,
    leftViewId: Int,
    rightViewId: Int,
    ids: IntArray
) {
    val chainStyle = when (chainType) {
        SpreadMode.SPREAD -> ConstraintSet.CHAIN_SPREAD
        SpreadMode.SPREAD_INSIDE -> ConstraintSet.CHAIN_SPREAD_INSIDE
        SpreadMode.PACKED -> ConstraintSet.CHAIN_PACKED
    }
    ConstraintSet().apply {
        // Cloning first keeps every other constraint, and applyTo writes the changed set back; the
        // chain uses absolute left and right sides.
        clone(this@setChainStyle)
        createHorizontalChain(leftViewId, ConstraintSet.LEFT, rightViewId, ConstraintSet.RIGHT, ids, null, chainStyle)
        applyTo(this@setChainStyle)
    }
}
