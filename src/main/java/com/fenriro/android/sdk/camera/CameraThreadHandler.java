/*
 * Posts messages to a CameraControllerThread, weakly held, and runs them on its looper. Code 1
 * hands a Framebuffer to processFrame and code 0 quits the looper. If the owner has been
 * collected, any message is dropped.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;

import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.thread.WeakThreadHandler;

final class CameraThreadHandler extends WeakThreadHandler<CameraControllerThread> {
  CameraThreadHandler(CameraControllerThread t) {
    super(t);
  }

  final void postFrame(Framebuffer inputFrame) {
    sendMessage(obtainMessage(1, inputFrame));
  }

  @Override
  public void handleMessage(Message inputMessage) {
    final CameraControllerThread cameraCtrl = getOwner();
    if (cameraCtrl != null) {
      switch (inputMessage.what) {
        case 0: // stop
          cameraCtrl.quitLooper();
          break;

        case 1: // frame available
          cameraCtrl.processFrame((Framebuffer) inputMessage.obj);
          break;

        default:
          // Only codes 0 and 1 are ever posted by this class.
          throw new RuntimeException("unknown message " + inputMessage.what);
      }
    }
  }

  /**
   * Clearing the queue first drops pending frames, so the stop message runs next.
   */
  final void postStop() {
    removeCallbacksAndMessages(null);
    sendMessage(obtainMessage(0));
  }
}
