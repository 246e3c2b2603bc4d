/*
 * Runs recording start requests on a RecordStartThread's looper, holding the thread weakly. Code 1
 * starts recording with the given VideoRecorder and code 0 quits the looper. If the thread is
 * gone, it logs a warning and drops the message.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.core.thread.WeakThreadHandler;

@SuppressWarnings("WeakerAccess")
public class RecordStartHandler extends WeakThreadHandler<RecordStartThread> {
  RecordStartHandler(RecordStartThread t) {
    super(t);
  }

  void postStart(VideoRecorder recorder) {
    sendMessage(obtainMessage(1, recorder));
  }

  @Override
  public void handleMessage(Message inputMessage) {
    final RecordStartThread recordStartThread = getOwner();
    if (recordStartThread != null) {
      switch (inputMessage.what) {
        case 0: // stop
          recordStartThread.quitLooper();
          break;

        case 1: // start recording
          recordStartThread.startRecording((VideoRecorder) inputMessage.obj);
          break;

        default:
          throw new RuntimeException("unknown message " + inputMessage.what);
      }
    } else {
      Log.w("RecordStartHandler", "Empty camera thread");
    }
  }

  /**
   * Unlike CameraThreadHandler.postStop, the queue is not cleared here. Any start already queued
   * runs before the stop.
   */
  void postStop() {
    sendMessage(obtainMessage(0));
  }
}
