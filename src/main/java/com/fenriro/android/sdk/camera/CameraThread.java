/*
 * Runs camera control on its own looper thread and forwards each camera call to a Camera2 instance
 * that it builds in the constructor. When the looper is prepared, it creates an EGL context shared
 * with the caller's context and makes it current on a small offscreen surface. Only then does it
 * initialise the camera, so camera setup finds a current GL context. On exit it releases the
 * camera first, then the offscreen surface, then its EGL core.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.util.Size;

import com.fenriro.sdk.core.PerformanceClass;
import com.fenriro.sdk.core.Renderer;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.thread.BaseWorkThread;

class CameraThread extends BaseWorkThread<CameraHandler> implements CameraThreadApi {
  private final EglCore glContextSource;
  private EglCore glTexture;
  private OffscreenSurface offscreenSurface;
  /**
   * Always a Camera2, built from the constructor arguments; every API method below delegates to
   * it.
   */
  private final CameraControl camera;

  CameraThread(
      EglCore glContextSource,
      FrameCallbacks frameCallbacks,
      RenderController renderController,
      Context context,
      Renderer renderer,
      Size previewSize,
      PerformanceClass perfClass,
      FrameCallback extraCallback,
      DeviceParams cameraSettings) {
    super("CameraThread");

    this.glContextSource = glContextSource;
    camera = new Camera2(frameCallbacks, renderController, context, renderer, previewSize, perfClass, extraCallback, cameraSettings);
  }

  @Override
  public void focusAtPoint(float x, float y, int width, int height, boolean isContinuous) {
    camera.focusAtPoint(x, y, width, height, isContinuous);
  }

  @Override
  public void setZoomLevel(int zoomFactor) {
    camera.setZoomLevel(zoomFactor);
  }

  @Override
  public void setPreviewSize(int previewWidth, int previewHeight) {
    //no op
  }

  @Override
  public void applySettings(DeviceParams settings) {
    camera.applySettings(settings);
  }

  @Override
  public void captureFrame() {
    camera.captureFrame();
  }

  /**
   * The callback runs on the calling thread directly after quitLooper returns.
   */
  @Override
  public void stopThread(CameraController.Callback onStopped) {
    super.quitLooper();
    onStopped.run();
  }

  @Override
  public void openCamera(CameraFacing cameraFacing, int previewFps, boolean manualAoT4Front) {
    camera.openCamera(cameraFacing, previewFps, manualAoT4Front);
  }

  @Override
  public void setFlashEnabled(boolean isEnabled) {
    camera.setFlashEnabled(isEnabled);
  }

  @Override
  public void setMirrored(boolean mirrored) {
    camera.setMirrored(mirrored);
  }

  @Override
  public void setAudioMuted(boolean muted) {
    camera.setAudioMuted(muted);
  }

  @Override
  public void startPreview() {
    camera.startPreview();
  }

  @Override
  public void stopPreview() {
    camera.stopPreview();
  }

  @Override
  public void closeCamera() {
    camera.closeCamera();
  }

  /**
   * Resuming is the same as starting the preview; there is no separate pause state here.
   */
  @Override
  public void resumePreview() {
    camera.startPreview();
  }

  @Override
  protected CameraHandler createHandler() {
    return new CameraHandler(this);
  }

  /**
   * The camera is released before the GL objects so that it stops using them first. The surface
   * belongs to glTexture, so it is released before the core.
   */
  @Override
  protected void onExit() {
    camera.release();
    if (offscreenSurface != null) {
      offscreenSurface.release();
      offscreenSurface = null;
    }
    if (glTexture != null) {
      glTexture.release();
    }
  }

  /**
   * The 128x128 offscreen surface exists only so that the new shared context can be made current.
   * Camera initialisation and the GL error check both depend on this context being current.
   */
  @Override
  protected void onPrepared() {
    //we create context for thread
    glTexture = new EglCore(glContextSource.getContext(), 2);
    offscreenSurface = new OffscreenSurface(glTexture, 128, 128);
    offscreenSurface.makeCurrent();

    camera.initCamera();
    GlUtils.checkGlError("Context Create and Camera Init");
  }
}
