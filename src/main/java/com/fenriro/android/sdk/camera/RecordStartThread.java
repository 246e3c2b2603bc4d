/*
 * Gives video recorders their own named worker thread: createHandler binds a RecordStartHandler to
 * this thread, and startRecording hands the start to the given recorder.
 */
package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.thread.BaseWorkThread;

/**
 * RecordStartThread starts video recorders.
 */
public class RecordStartThread extends BaseWorkThread<RecordStartHandler> {

    public RecordStartThread() {
        super("RecordStartThread");
    }

    void startRecording(VideoRecorder encoder) {
        encoder.startRecording();
    }

    @Override
    protected RecordStartHandler createHandler() {
        return new RecordStartHandler(this);
    }

}
