package com.fenriro.sdk.core.ui;

/**
 * Callback listener for visibility related events.
 */
public interface VisibilityListener {

    /**
     * Called when visibility changes.
     * @param isVisible current view visibility
     */
    void onVisibilityChanged(boolean isVisible);
}
