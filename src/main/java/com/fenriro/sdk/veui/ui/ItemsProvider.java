/*
 * Supplies the interaction appearance parameters for the items to show.
 */
package com.fenriro.sdk.veui.ui;

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams;

import java.util.List;

public interface ItemsProvider {
    List<InteractionOnVideoAppearanceParams> getItems();
}
