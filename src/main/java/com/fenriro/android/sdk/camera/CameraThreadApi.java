/*
 * Thread-level camera API. It has the same camera calls as CameraControl plus setPreviewSize,
 * stopThread with a completion callback, and resumePreview.
 */
package com.fenriro.android.sdk.camera;

interface CameraThreadApi {

  void focusAtPoint(float x, float y, int width, int height, boolean isContinuous);

  void setZoomLevel(int zoomLevel);

  void setPreviewSize(int previewWidth, int previewHeight);

  void applySettings(DeviceParams settings);

  void captureFrame();

  void stopThread(CameraController.Callback onStopped);

  void openCamera(CameraFacing camera, int previewFps, boolean manualAoT4Front);

  void setFlashEnabled(boolean isEnabled);

  void setMirrored(boolean mirrored);

  void setAudioMuted(boolean muted);

  void startPreview();

  void stopPreview();

  void closeCamera();

  void resumePreview();
}
