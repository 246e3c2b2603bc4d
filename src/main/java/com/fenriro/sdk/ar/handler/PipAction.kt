/*
 * Defines a closed set of singleton actions, each pairing a drawable icon with a string title.
 * Both are handed out through the AlertItem getters, so any of these actions can be passed where
 * an AlertItem is expected. The class is sealed, so a when over PipAction can cover every case
 * without an else branch.
 */
package com.fenriro.sdk.ar.handler

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.camera.domain.AlertItem

/**
 * Each subclass passes its fixed resource ids here, so every instance of a given action reports
 * the same icon and title.
 */
sealed class PipAction(
    private val iconRes: Int,
    private val titleRes: Int
) : AlertItem {
    override fun getIconRes(): Int = iconRes

    override fun getTitleRes(): Int = titleRes

    object SwapVerticalAction : PipAction(
        R.drawable.ic_pip_action_swap_vertical,
        R.string.pip_action_swap_vertical
    )

    object SwapHorizontalAction : PipAction(
        R.drawable.ic_pip_action_swap_horizontal,
        R.string.pip_action_swap_horizontal
    )

    object SquareAction : PipAction(
        R.drawable.ic_pip_action_square,
        R.string.pip_action_square
    )

    object RoundAction : PipAction(
        R.drawable.ic_pip_action_round,
        R.string.pip_action_round
    )

    object OriginalAction : PipAction(
        R.drawable.ic_pip_action_original,
        R.string.pip_action_original
    )

    object CenteredAction : PipAction(
        R.drawable.ic_pip_action_centered,
        R.string.pip_action_centered
    )
}
