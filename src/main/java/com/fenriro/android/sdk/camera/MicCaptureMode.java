/*
 * Chooses whether the microphone is recorded and whether echo cancellation is applied. Echo
 * cancellation is only set together with capture, so it is never enabled without capture.
 */
package com.fenriro.android.sdk.camera;

public enum MicCaptureMode {
  NO_CAPTURE(false,false),
  CAPTURE(true,false),
  CAPTURE_WITH_ECHO_CANCELER(true,true);

  private final boolean shouldCaptureMic;
  private final boolean enableEchoCanceler;


  MicCaptureMode(boolean shouldCaptureMic, boolean enableEchoCanceler) {
    this.shouldCaptureMic = shouldCaptureMic;
    this.enableEchoCanceler = enableEchoCanceler;
  }

  public final boolean getEnableEchoCanceler() {
    return enableEchoCanceler;
  }

  public final boolean getShouldCaptureMic() {
    return shouldCaptureMic;
  }
}
