package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.FileReadyListener;

/**
 * Told by VideoRecorder once its encoder runs, and by the encoder when the file is written.
 */
interface RecordingListener extends FileReadyListener {
    void onRecordingStarted(VideoRecorder recorder);
}
