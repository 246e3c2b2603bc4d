/*
 * Defines the camera operations that a camera thread forwards to a device implementation: opening,
 * preview, focus, zoom, flash, mirroring, audio muting, settings, frame capture and teardown.
 */
package com.fenriro.android.sdk.camera;

interface CameraControl {
  void release();

  void focusAtPoint(float x, float y, int width, int height, boolean isContinuous);

  void setZoomLevel(int zoomFactor);

  void applySettings(DeviceParams settings);

  void captureFrame();

  /**
   * The facing, target preview frame rate and front-camera flag are passed through unchanged to
   * the implementation.
   */
  void openCamera(CameraFacing camera, int previewFps, boolean manualAoT4Front);

  void setMirrored(boolean mirrored);

  void startPreview();

  void setFlashEnabled(boolean isEnabled);

  void initCamera();

  void setAudioMuted(boolean muted);

  void stopPreview();

  void closeCamera();
}
