/*
 * Paints each color swatch of a color pager with one appearance option's background. A solid
 * background resolves its color resource into a single color. A gradient resolves its start and
 * end resources into a two-color array, in that order. The option list and initial selection pass
 * straight to ColorPagerAdapter.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.ColorPagerAdapter
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

internal class InteractionAppearanceAdapter(
    appearanceParams: List<InteractionOnVideoAppearanceParams>,
    selectedIndex: Int,
) : ColorPagerAdapter<InteractionOnVideoAppearanceParams>(appearanceParams, selectedIndex) {

    override fun bindColor(
        itemView: CheckableColorView,
        appearanceParams: InteractionOnVideoAppearanceParams
    ) {
        when (val bgType = appearanceParams.bgType) {
            is InteractionBackground.Solid -> {
                itemView.color = ContextCompat.getColor(itemView.context, bgType.colorResId)
            }

            is InteractionBackground.Gradient -> {
                itemView.colors = intArrayOf(
                    ContextCompat.getColor(itemView.context, bgType.startColorResId),
                    ContextCompat.getColor(itemView.context, bgType.endColorResId)
                )
            }
        }
    }
}
