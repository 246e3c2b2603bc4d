/*
 * Public contract for a camera component. It covers lifecycle calls (open, start, pause, resume,
 * stop, close), preview surface and size setup, and controls such as focus, flash, rotation, mute
 * and seeking. It also covers output calls that save or delete media at a Uri or File. Listener
 * and callback setters let the caller receive camera events and picture-in-picture parameters.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;
import android.view.SurfaceView;

import com.fenriro.sdk.core.EffectActivationListener;
import com.fenriro.sdk.core.PerformanceClass;
import com.fenriro.sdk.core.Renderer;
import com.fenriro.sdk.core.params.ColorFormat;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

import java.io.File;

public interface CameraApi {

    void pause();

    void resume();

    void setPreviewView(SurfaceView previewView);

    void setPreviewSize(Size previewSize);

    void setMuted(boolean muted);

    void setRotationValue(int value);

     void applyCameraSettings(CameraFacing mode);

    void applyDeviceParams(DeviceParams params);

    void setHardwareListener(PerformanceClass cls);

    /**
     * Takes the touch point with the preview width, height and mirroring it was measured in, the
     * same five values CameraController.setTouchFocusArea carries.
     */
    void focusAtPoint(float x, float y, int previewWidth, int previewHeight, boolean isMirrored);

    void start();

    void stop();

    void configure(ColorFormat colorFormat, ProcessImageParams imgParams);

    void openCamera(String effect, EffectActivationListener listener);

    void captureFrame();

    void setCameraId(String cameraId);

    void setListener(CameraListener listener);

    void seekTo(long timeUs);

    boolean isOpened();

    void setCallback(PiPParamsComposition params);

    void saveToUri(Uri uri, String mime, int quality);

    void saveToFile(File output, String rotation, final MicCaptureMode mode, float aspect);

    void deleteUri(Uri uri);

    void setFlashEnabled(final boolean flashEnabled);

    boolean isUriSupported(Uri uri);

    void releaseSurface();

    Renderer getDeviceInfo();

    void close();
}
