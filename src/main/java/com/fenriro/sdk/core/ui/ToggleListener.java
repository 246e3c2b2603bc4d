package com.fenriro.sdk.core.ui;

/**
 * Callback listener for toggle events.
 */
public interface ToggleListener {

    /**
     * Called when the toggle state changes.
     *
     * @param isChecked the new state
     */
    void onToggled(boolean isChecked);
}
