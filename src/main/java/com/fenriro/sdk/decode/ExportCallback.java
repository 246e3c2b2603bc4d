/*
 * Single-method callback that is invoked when an export finishes.
 */
package com.fenriro.sdk.decode;

public interface ExportCallback {
    void onFinished();
}
