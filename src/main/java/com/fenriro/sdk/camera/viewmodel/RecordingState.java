/*
 * Four recording states: started, stopped, not available and prepared.
 */
package com.fenriro.sdk.camera.viewmodel;

public enum RecordingState {
    STARTED,
    STOPPED,
    NOT_AVAILABLE,
    PREPARED
}
