/*
 * Callback that reports whether a file was produced, and which file it is.
 */
package com.fenriro.sdk.core;

import java.io.File;

public interface FileReadyListener {
    void onFileReady(boolean success, File fileName);
}
