package com.fenriro.sdk.veui.ui;

/**
 * Export result listener
 */
public interface ExportListener {

    /**
     * Called when export was cancelled
     */
    void onCancel();

    /**
     * Called on error
     * @param reason error reason
     */
    void onError(ErrorReason reason);
}
