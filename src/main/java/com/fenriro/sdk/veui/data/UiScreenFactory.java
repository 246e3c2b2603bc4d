/*
 * Builds the interest state for a screen named by an interaction string.
 */
package com.fenriro.sdk.veui.data;

import com.fenriro.sdk.veui.ui.interaction.InterestState;

public interface UiScreenFactory {

	InterestState createScreen(String interaction);
}
