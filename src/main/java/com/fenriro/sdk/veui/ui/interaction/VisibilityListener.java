/*
 * Callback that receives the new visibility as a boolean flag.
 */
package com.fenriro.sdk.veui.ui.interaction;

public interface VisibilityListener {

    void onVisibilityChanged(boolean isVisible);
}
