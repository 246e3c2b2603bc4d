/*
 * Supplies the appearance presets for on-video interactions, one for each InteractionColor value
 * in declaration order.
 */
package com.fenriro.sdk.editor.model

import com.fenriro.sdk.resources4.R.color as ColorIds
import com.fenriro.sdk.veui.ui.ItemsProvider
import com.fenriro.sdk.veui.ui.interaction.InteractionBackground
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

class InteractionColorProvider: ItemsProvider {

    override fun getItems(): List<InteractionOnVideoAppearanceParams> =
        InteractionColor.values().map { color ->
            when (color) {
                // White is the only solid background, so it gets black text and its own hint and
                // answer colors. Every other value becomes a gradient between its start and end
                // color resources, with white text and the shared hint and answer colors.
                InteractionColor.WHITE -> InteractionOnVideoAppearanceParams (
                    bgType = InteractionBackground.Solid(ColorIds.white),
                    hintTextColor = ColorIds.interaction_on_video_hint_for_white,
                    textColor = ColorIds.black,
                    answerBgColor = ColorIds.interaction_on_video_answer_bg_for_white,
                )
                else -> InteractionOnVideoAppearanceParams(
                    bgType = InteractionBackground.Gradient(
                        color.getStartColorRes(),
                        color.getEndColorRes(),
                    ),
                    hintTextColor = ColorIds.interaction_on_video_hint_for_any,
                    textColor = ColorIds.white,
                    answerBgColor = ColorIds.interaction_on_video_answer_bg_for_any,
                )
            }
        }
}
