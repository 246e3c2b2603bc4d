/*
 * Lists the two kinds of recorder that Recorder.getType can report.
 */
package com.fenriro.sdk.core.pip.params;

public enum RecorderType {
    CAMERA,
    EXTRA
}
