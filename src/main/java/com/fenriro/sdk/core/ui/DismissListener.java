package com.fenriro.sdk.core.ui;

/**
 * Callback listener for dismiss events.
 */
public interface DismissListener {

    /**
     * Called when dismissed.
     */
    void onDismiss();
}
