package com.fenriro.sdk.veui.ui;

/**
 * Reason of the error, used to notify listeners
 */
public enum ErrorReason {
    /**
     * Passed to ExportListener.onError; cancellation also has its own onCancel callback there.
     */
    NO_PERMISSION,
    FAILED,
    CANCELLED
}
