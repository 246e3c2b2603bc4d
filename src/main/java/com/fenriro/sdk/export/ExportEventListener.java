/*
 * Single-callback interface used to signal that a piece of export work has ended.
 */
package com.fenriro.sdk.export;

public interface ExportEventListener {
    void onFinished();
}
